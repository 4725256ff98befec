/*
 * Fills this LinearLayout with one inflated row per data element, choosing the row layout and the
 * ViewHolder from a ListLinearTypes value. addDataList clears the old rows and inflates each new
 * one. It stores the row's holder as its tag and lets the holder write the element into its views.
 * Row clicks update selectedItem and forward the clicked row to the listener from
 * setOnItemClickListener. setParent, setClickableItems and enableMultiselection are read while
 * rows are built, so call them before addDataList. Visibility requests made while no data is
 * loaded are kept and applied by the next load.
 */
package com.sylaro.controlbus.view.elements;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sylaro.controlbus.R;
import com.sylaro.controlbus.salamanca.model.InfoBus;
import com.sylaro.controlbus.view.MainActivity;
import com.sylaro.controlbus.view.fragmentsInside.DetalleTarjeta;
import com.sylaro.controlbus.view.fragmentsInside.ParentInsideFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

/**
 * Gives a viewholder pattern to manipulate views inside the item XML layout
 * 
 * USAGE:
 * - define a XML layout for each item in the ViewGroup
 * 		1) Create a xml in the layout dir, with the root being any LinearLayout.
 * 		2) Add the layout to be pointed in the getItemLayout function
 * 
 * -Create a new ViewHolder class in the custom LinearLayout class 
 * 		1) Extend from ViewHolder super class and create the constructor with a specific array with all the ID's that are going to be used.
 *		2) Implement the method setInfo with the code to set the info inside the views
 *		3) Add the ViewHolder class in the method getViewHolder of this ListLinearLayout class
 *
 * NOTE:	-type is used to set the layout and the ViewHolder (so careful with changing)
 * 			-the position in which each view is assigned is the same as in the itemIds array of the ViewHolder class 
 */
public class ListLinearLayout extends LinearLayout
{
    /**
     * The constant passed to addDataList picks both the layout in getItemLayout and the holder in
     * getViewHolder, so each type needs a case in both.
     */
    public enum ListLinearTypes { LINEA, FAVORITO, POSTE, PARADA, TARJETA, RUTA_TARJETA, RUTA_PERSONA, ALERTA};

    /**
     * Only used for RUTA_TARJETA and RUTA_PERSONA, where it is cast to DetalleTarjeta to receive
     * the row button clicks.
     */
    private ParentInsideFragment parent;
    private ArrayList<Serializable> data;
    private ListLinearTypes type;

    /**
     * Row views in data order, so items.get(i) is the row for data.get(i); showHideElements relies
     * on this.
     */
    private ArrayList<View> items;
    /**
     * Index of the last row clicked in single-selection mode, or -1 when none is selected.
     */
    private int selectedItem = -1;

    private View.OnClickListener listener = null;
    private boolean clickable = true;

    private boolean multiSelection = false;
	private boolean preselectIfOne = false;
	/**
	 * When false, clicking the row that is already selected does not notify the listener again.
	 */
	private boolean letClickMoreThanOnce = true;



    public ListLinearLayout(Context context) {
        super(context);
    }

    public ListLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ListLinearLayout(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    //=====================================================================
    //============================ VIEW HOLDER ============================
    //=====================================================================
    public static abstract class ViewHolder
    {

        private final int[] itemIds;
        protected View[] views;
        protected View.OnClickListener listenerView = null;
        protected int listenerViewId = -1;

        /**
         * Looks up each id inside the inflated row, so views[i] holds the view for itemIds[i]; an
         * id absent from the layout leaves a null entry.
         */
        public ViewHolder(View item, int[] itemIds)
        {
            this.itemIds = itemIds;

            this.views = new View[itemIds.length];

            int index = 0;
            for (int id : itemIds) {
                setView(index++, item.findViewById(id));
            }


        }
        /**
         * Records the listener and id, then returns the position of that id in itemIds, or -1 if
         * this holder does not list it.
         */
        public int setOnViewIdClick(View.OnClickListener list, int viewID)
        {
            listenerView = list;
            listenerViewId = viewID;

            for(int i = 0; i < itemIds.length; i++)
            {
                if(itemIds[i] == viewID)
                {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Attaches the listener only when the id is listed; the view at that position must be a
         * Button or the cast throws.
         */
        public void setOnViewIdClickListener(View.OnClickListener list, int viewID)
        {
            int id = setOnViewIdClick(list, viewID);
            if(id >= 0)
            {
                ((Button)getView(id)).setOnClickListener(list);
            }
        }

        public abstract void setInfo(Serializable linea);

        private void setView(int position, View v)
        {
            if(position < views.length) views[position] = v;
        }

        /**
         * A position past the end returns null instead of throwing.
         */
        public View getView(int position)
        {
            return position < views.length ? views[position] : null;
        }

        public int getLength()
        {
            return views.length;
        }

    };

    //=====================================================================
    //===================== AUXILIAR METHODS ==============================
    //=====================================================================
    public void setParent(ParentInsideFragment parent)
    {
    	this.parent = parent;
    }
    public ArrayList<Serializable> getData()
    {
    	return data;
    }

    public void setOnItemClickListener(View.OnClickListener list)
    {
        listener = list;
    }

    public void setClickableItems(boolean clickable)
    {
        this.clickable = clickable;
    }
	public void setPreselectIfOne(boolean preselect)
	{
		this.preselectIfOne = preselect;
	}
	public boolean getPreselectIfOne()
	{
		return this.preselectIfOne;
	}
	public void setEnableClickMoreThanOnce(boolean enable)
	{
		this.letClickMoreThanOnce = enable;
	}
    public boolean getClickMoreThanOnce()
    {
        return this.letClickMoreThanOnce;
    }

    public void enableMultiselection(boolean b)
    {
        multiSelection = b;
    }

    /**
     * Each enum constant maps to its own layout; a null type throws as soon as the switch runs.
     */
    private int getItemLayout()
    {
        switch (type)
        {
        case LINEA:
            return R.layout.item_linea;
        case FAVORITO:
            return R.layout.item_favorito;
        case POSTE:
            return R.layout.item_poste;
        case PARADA:
            return R.layout.item_parada;
        case TARJETA:
            return R.layout.item_tarjeta;
        case RUTA_TARJETA:
            return R.layout.item_ruta;
        case RUTA_PERSONA:
            return R.layout.item_persona;
        case ALERTA:
            return R.layout.item_alerta;
		default:
            return R.layout.item_poste;
        }
    }

    public void addDataList(Serializable[] data, ListLinearTypes type)
    {
        // The array is copied into a new list, so the stored data does not share storage with the
        // caller's array.
        ArrayList<Serializable> aux = new ArrayList<Serializable>(Arrays.asList(data));
        this.type = type;
        addDataList(aux);
    }

    /**
     * Leaves data null, so later showHideElements calls are queued until the next load.
     */
    public void removeData()
    {
        removeAllViews();
        data = null;
    }

    private void addDataList(ArrayList<Serializable> data)
    {
        // Each load replaces every child, so the child positions restart at 0 and the old
        // selection no longer points at its row.
        removeAllViews();
        selectedItem = -1;

        this.data = data;

        if(data == null) return;

        items = new ArrayList<View>(data.size());

        for (int i = 0; i < data.size(); i++)
        {
            Serializable element = data.get(i);
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            // Inflating with this layout as root attaches the row and returns the root rather than
            // the row, so the new row is read back as the last child.
            inflater.inflate(getItemLayout(), this);


            View item = getChildAt(getChildCount()-1);
            ViewHolder holder = getViewHolder(item, i);
            item.setTag(holder);
            holder.setInfo(element);

            Log.i("BUSLICEO", "ListLinearLayout.addDataList() "+getChildCount());

            // All children were removed at the start, so getChildCount()-1 equals i here and each
            // listener holds the row's data index.
            if(clickable)
                item.setOnClickListener(multiSelection?new MyMultiClickListener(getChildCount()-1):new MyClickListener(getChildCount()-1));

            items.add(item);

        }

        // apply visibility changes requested before the data was loaded
        if(preHidden != null && preHidden.size() > 0)
        {
            // Each queued request is replayed through showHideElements now that data and rows
            // exist.
            Set<String> keys = preHidden.keySet();
            for(String s : keys)
            {
                showHideElements(s, preHidden.get(s));
            }
        }

    }
    /**
     * Line names mapped to the visibility requested while data was null.
     */
    private HashMap<String,Boolean> preHidden;
    /**
     * Matches rows whose InfoBus.nombreLinea equals let. The counter i counts every element,
     * including non-InfoBus ones, so it stays aligned with items. For data [A, B, A] with let "A"
     * and show false, rows 0 and 2 become GONE.
     */
    public void showHideElements(String let, boolean show)
    {
        Log.i("BUSLICEO", "ListLinearLayout.showHideElements() " + let);

        int i = 0;
        if(data != null)
        {
            // A direct request replaces one queued for this let before the data was loaded.
            if(preHidden != null) preHidden.remove(let);
            for(Serializable s : data)
            {
                if(s instanceof InfoBus)
                {
                    if (let.equals(((InfoBus)s).nombreLinea)) {
                        if (items != null && items.size() > i && items.get(i) != null)
                            items.get(i).setVisibility(show ? VISIBLE : GONE);
                    }
                }else{
                    Log.i("BUSLICEO", "ListLinearLayout.showHideElements() item no es infobus: " + s.getClass());
                }
                i++;
            }
        }else{
            // A later request for the same let overwrites an earlier one, so only the last
            // visibility per name is applied.
            if(preHidden == null) preHidden = new HashMap<String, Boolean>();
            preHidden.put(let, show);
        }
    }

    /**
     * index is the data position; it is passed to the button listeners so they know which route or
     * person row was pressed.
     */
    private ViewHolder getViewHolder(View item, int index)
    {
        ViewHolder vh = null;
        switch (type)
        {
            case LINEA:
                vh = new ItemLinea.ViewHolderLinea(item);
                break;

            case FAVORITO:
                vh = new ItemFavorito.ViewHolderFavorito(item);
                break;

            case POSTE:
                vh = new ItemPoste.ViewHolderPoste(item);
                break;

            case PARADA:
                vh = new ItemParada.ViewHolderParada(item);
                break;

            case TARJETA:
                vh =  new ItemTarjeta.ViewHolderTarjeta(item);
                break;

            case RUTA_TARJETA:
            {
                // The parent must be a DetalleTarjeta here or the cast throws, so setParent has to
                // run before addDataList.
                DetalleTarjeta tarjetaRutaParent = (DetalleTarjeta)parent;

                Button editRutaButton = (Button) item.findViewById(R.id.item_ruta_editar_button);
                Button deleteRutaButton = (Button) item.findViewById(R.id.item_ruta_eliminar_button);

                editRutaButton.setOnClickListener(new DetalleTarjeta.RutaListener(tarjetaRutaParent, index, false));
                deleteRutaButton.setOnClickListener(new DetalleTarjeta.RutaListener(tarjetaRutaParent, index, true));

                // The buttons are made visible only when the configuration allows editing;
                // otherwise they keep the visibility set in the layout.
                if (MainActivity.getCONFIGURACION().getAllowEditStopPoint())
                {
                    editRutaButton.setVisibility(VISIBLE);
                    deleteRutaButton.setVisibility(VISIBLE);
                }


                vh = new ItemRuta.ViewHolderRuta(item);
            }
            break;

            case RUTA_PERSONA:
            {
                DetalleTarjeta tarjetaParent = (DetalleTarjeta)parent;

                Button editButton = (Button)item.findViewById(R.id.persona_editar_button);
                Button deleteButton = (Button)item.findViewById(R.id.persona_delete_button);

                editButton.setOnClickListener(new DetalleTarjeta.PersonaListener(tarjetaParent, index, false));
                deleteButton.setOnClickListener(new DetalleTarjeta.PersonaListener(tarjetaParent, index, true));

                // Same rule for person rows, using the flag that allows editing authorised people.
                if (MainActivity.getCONFIGURACION().getAllowEditAuthPeople())
                {
                    editButton.setVisibility(VISIBLE);
                    deleteButton.setVisibility(VISIBLE);
                }

                vh = new ItemPersona.ViewHolderPersona(item);
            }
            break;

            case ALERTA:
                vh = new ItemAlerta.ViewHolderAlerta(item);
                break;
			// Reached only by a constant without a case above; all eight current constants have
			// one. A null result here would make setInfo in addDataList throw.
			default:
				Log.e("BUSLICEO", "ERROR getViewHolder NO DEFINIDO para "+type);
				Log.w("BUSLICEO", "ERROR getViewHolder NO DEFINIDO para "+type);
				Log.i("BUSLICEO", "ERROR getViewHolder NO DEFINIDO para "+type);
        }

        return vh;
    }


    //=====================================================================
    //========================= CLICK LISTENER ============================
    //=====================================================================

    class MyClickListener implements View.OnClickListener
    {
        int pos;

        public MyClickListener(int position)
        {
            this.pos = position;
        }

        @Override
        public void onClick(View v)
        {
            Log.i("BUSLICEO", "MyClickListener Seleccionando item : " + pos);
            // With letClickMoreThanOnce false, a repeated click on pos is ignored. A click on any
            // other row replaces the selection and notifies the listener with the clicked row.
            if(letClickMoreThanOnce || ListLinearLayout.this.selectedItem != pos)
            {
                ListLinearLayout.this.selectedItem = pos;

                if(ListLinearLayout.this.listener != null)
                {
                    ListLinearLayout.this.listener.onClick(v);
                }
            }
        }
    }


    /**
     * In multi-selection mode clicks are only forwarded and selectedItem is never set, so after a
     * load in this mode isAnySelected stays false.
     */
    class MyMultiClickListener implements View.OnClickListener
    {
        int pos;

        public MyMultiClickListener(int position)
        {
            this.pos = position;
        }

        @Override
        public void onClick(View v)
        {
            Log.i("BUSLICEO", "MyMultiClickListener Seleccionando item : " + pos);

            if(ListLinearLayout.this.listener != null)
            {
                ListLinearLayout.this.listener.onClick(v);
            }
        }
    }

    public boolean isAnySelected() {
        return selectedItem>-1;
    }

    public int getSelectedItemIndex()
    {
        return selectedItem;
    }

    /**
     * Requires isAnySelected to be true, because -1 makes data.get throw; it also throws after
     * removeData.
     */
    public Serializable getSelectedItem() {
        return data.get(selectedItem);
    }
}
