package com.sylaro.viewElements;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Spinner de selección múltiple. Muestra un único texto, los nombres cortos elegidos separados
 * por ", " (p. ej. "L, M, X") o el valor vacío si no hay ninguno, que es lo que devuelve
 * getSelectedItem().toString(). Al pulsarlo abre un diálogo con los nombres largos para marcar
 * y desmarcar; cada cambio se aplica al momento.
 */
public class MultiSelectionSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

	private String[] longNames = new String[0];
	private String[] shortNames = new String[0];
	private boolean[] selection = new boolean[0];
	private String emptyValue = "";
	private boolean lastValueToggleAll = false;
	private boolean[] checked;
	private ArrayAdapter<String> adapter;

	public MultiSelectionSpinner(Context context) {
		super(context);
		init(context);
	}

	public MultiSelectionSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The adapter holds one string from the start, so position 0 is selected and stays so.
	 */
	private void init(Context context) {
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		adapter.add(emptyValue);
		super.setAdapter(adapter);
	}

	/**
	 * longNames go to the dialog and shortNames to the spinner text, index by index. Clears the
	 * selection.
	 */
	public void setItems(String[] longNames, String[] shortNames) {
		this.longNames = longNames;
		this.shortNames = shortNames;
		this.selection = new boolean[longNames.length];
		refresh();
	}

	/** Text shown when nothing is selected. */
	public void setEmptyValue(String emptyValue) {
		this.emptyValue = emptyValue;
		refresh();
	}

	/** When true, the dialog ends with a "Todos" entry that ticks or unticks every item. */
	public void setLastValueToggleAll(boolean lastValueToggleAll) {
		this.lastValueToggleAll = lastValueToggleAll;
	}

	/** Selects exactly these indices; every index must be below the number of items. */
	public void setSelection(int[] selectedIndicies) {
		for (int i = 0; i < selection.length; i++) {
			selection[i] = false;
		}
		for (int index : selectedIndicies) {
			selection[index] = true;
		}
		refresh();
	}

	public List<Integer> getSelectedIndicies() {
		List<Integer> selected = new ArrayList<Integer>();
		for (int i = 0; i < selection.length; i++) {
			if (selection[i]) selected.add(i);
		}
		return selected;
	}

	/**
	 * The dialog gets its own copy of the ticks, with "Todos" after the items when it is on;
	 * every click brings the copy, the dialog and the selection back into step.
	 */
	@Override
	public boolean performClick() {
		String[] names = Arrays.copyOf(longNames, longNames.length + (lastValueToggleAll ? 1 : 0));
		checked = Arrays.copyOf(selection, names.length);
		if (lastValueToggleAll) {
			names[longNames.length] = "Todos";
			checked[longNames.length] = allSelected();
		}
		new AlertDialog.Builder(getContext())
				.setMultiChoiceItems(names, checked, this)
				.setPositiveButton("Aceptar", null)
				.show();
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		for (int i = 0; i < selection.length; i++) {
			if (i == which || which == selection.length) selection[i] = isChecked;
		}
		ListView list = ((AlertDialog) dialog).getListView();
		for (int i = 0; i < checked.length; i++) {
			checked[i] = i < selection.length ? selection[i] : allSelected();
			list.setItemChecked(i, checked[i]);
		}
		refresh();
	}

	private boolean allSelected() {
		for (boolean b : selection) {
			if (!b) return false;
		}
		return true;
	}

	private void refresh() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < selection.length; i++) {
			if (selection[i]) {
				if (text.length() > 0) text.append(", ");
				text.append(shortNames[i]);
			}
		}
		adapter.setNotifyOnChange(false);
		adapter.clear();
		adapter.add(text.length() > 0 ? text.toString() : emptyValue);
		adapter.notifyDataSetChanged();
	}
}
