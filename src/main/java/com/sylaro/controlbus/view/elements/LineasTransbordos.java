/*
 * Shows a stop's connecting lines as small coloured labels. Callers add each Linea with addLine,
 * which reduces it to its label text and colour, then call paintLines to build the TextViews. Up
 * to three lines sit in one row at 12sp. More lines are split into two 10sp rows, the second
 * aligned right, at the label found nearest the middle of the joined text. paintLines appends
 * views without clearing earlier ones.
 */
package com.sylaro.controlbus.view.elements;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylaro.controlbus.salamanca.model.Linea;

import java.util.ArrayList;

public class LineasTransbordos extends LinearLayout
{
	ArrayList<SimpleLine> lineas = new ArrayList<SimpleLine>();

	public LineasTransbordos(Context context)
	{
		super(context);
	}

	public LineasTransbordos(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LineasTransbordos(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void addLine(Linea linea)
	{
		SimpleLine simpleLine = new SimpleLine(linea);
		lineas.add(simpleLine);
	}

	public void paintLines()
	{
		if(lineas.size() > 3)
		{
			// more than three lines: split them into two rows around the middle line
			LinearLayout first = new LinearLayout(getContext());
			LinearLayout scond = new LinearLayout(getContext());				
			first.setOrientation(LinearLayout.HORIZONTAL);
			scond.setOrientation(LinearLayout.HORIZONTAL);
			this.setOrientation(LinearLayout.VERTICAL);
			this.addView(first);
			this.addView(scond);
			
			// The cast works because scond was already added to this LinearLayout, which gave it
			// LinearLayout params; they are then changed in place.
			LayoutParams params = (LayoutParams) scond.getLayoutParams();
			params.gravity = Gravity.RIGHT;
			
			String lstring = " ";
			for (SimpleLine line : lineas)
			{
				lstring += " " + line.let;
			}
			lstring = lstring.trim();

			// Example: labels 1 to 5 join as "1 2 3 4 5" (length 9) and half is 4. The search
			// gives ini as the space at 3 and end as the space at 5, so the middle name is "3".
			int half = lstring.length() / 2;
			int ini = lstring.indexOf(" ", half - 1);
			int end = lstring.indexOf(" ", ini + 1);

			// If either space is not found, the search restarts from half minus 3; a substring
			// that still fails falls back to the label of the middle list element.
			if(ini >= lstring.length() || end >= lstring.length() || end < 0 || ini < 0)
			{
				ini = lstring.indexOf(" ", half-3);
				end = lstring.indexOf(" ", ini + 1);
			}

			Log.i("BUSLICEO", "LineasTransbordos.paintLines()  lineas: ["+lstring+"] length: "+lstring.length()+" ini: "+ini+" end: "+end);

			String name = "";
			try
			{
				name = lstring.substring(ini, end).trim();
			}catch (Exception e)
			{
				Log.e("BUSLICEO", "LineasTransbordos.paintLines()  ERROR buscando línea central "+e+": "+e.getMessage());
				name = lineas.get(lineas.size() / 2).let;
			}
			Log.i("BUSLICEO", "LineasTransbordos.paintLines()  name linea medium: ["+name+"] ");

			boolean firstLine = true;
			for (SimpleLine simpleLine : lineas)
			{
				// Once the middle name is met, firstLine stays false. The example above therefore
				// puts 1 and 2 in the top row and 3, 4 and 5 in the bottom row; a name that
				// matches no label keeps every line on top.
				firstLine = firstLine && !simpleLine.let.equals(name);
				
				createTextView(simpleLine, firstLine?first:scond, false);
			}
		}else{		
			for (SimpleLine simpleLine : lineas)
			{
				createTextView(simpleLine, this, true);
			}
		}
	}

	private void createTextView(SimpleLine simpleLine, LinearLayout layout, boolean big)
	{
		TextView tv = new TextView(getContext());				
		tv.setTextColor(simpleLine.color);
		tv.setText(simpleLine.let);
		tv.setPadding(2, 0, 2, 0);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, big?12:10);
		layout.addView(tv);
	}

	private static class SimpleLine
	{
		public final String let;
		public final int color;
		
		public SimpleLine(Linea linea)
		{
			let = linea.let;
			color = linea.getcolor();
		}		
	}
}
