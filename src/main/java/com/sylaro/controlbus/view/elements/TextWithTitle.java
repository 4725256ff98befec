package com.sylaro.controlbus.view.elements;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylaro.controlbus.R;

/** 
 * Elemento que muestra dos partes de texto, una título y otra el contenido.
 * Se pueden cambiar los textos fácilmente desde Java.
 * 
 */
public class TextWithTitle extends LinearLayout {

	private TextView titleTextView;
	private TextView contentTextView;
	private int originalColor;
	
	private String titleValue = "";
	private String contentValue = "";
	
	private int contentSize;
	private int titleSize;
	
	public TextWithTitle(Context context) {
		super(context);
		
		// Cargamos layout contenedor y los textos, con los valores por defecto
		initViews(context, null);
	}
	
	public TextWithTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TextWithTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}
	
	private void initViews(Context context, AttributeSet attrs) {
		// El estilo opcional iria después de la coma
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TitleText, 0, 0);
		
        try {
        	// Cargamos valores heredados del XML
            titleValue = a.getString(R.styleable.TitleText_titleValue);
            // A missing attribute gives null, so it is replaced by an empty string to keep the
            // fields non-null.
            if (titleValue == null) titleValue = "";
            contentValue = a.getString(R.styleable.TitleText_contentValue);
            if (contentValue == null) contentValue = "";
            
            // Margen vertical de cada texto
            titleSize = a.getInt(R.styleable.TitleText_titleSize, 5);
            contentSize = a.getInt(R.styleable.TitleText_contentSize, 10);
            
        } finally {
            // The attributes are already copied into fields here, so the array can be released
            // before inflating the layout.
            a.recycle();
        }
		
		// Cargamos layout contenedor
		LayoutInflater.from(context).inflate(R.layout.text_with_title, this);
        
        // Recogemos los objetos texto y los editamos como necesitemos
        titleTextView = (TextView)this.findViewById(R.id.textWithTitle_title);
        titleTextView.setText(titleValue);
        titleTextView.setPadding(5, titleSize, 5, titleSize);
        contentTextView = (TextView)this.findViewById(R.id.textWithTitle_content);
        contentTextView.setText(contentValue);
        // Obtenemos el color del texto por defecto, para poder restaurarlo cuando queramos
        ColorStateList colorista = contentTextView.getTextColors();
        originalColor = colorista.getDefaultColor();
        contentTextView.setPadding(5, contentSize, 5, contentSize);
        
	}
	
	/**
	 * Asigna el valor para el título
	 * @param text corresponde al texto se quiere mostrar
	 */
	public void setTitleText(String text) {
		// The field is updated along with the view so both hold the same text.
		titleValue = text;
		titleTextView.setText(titleValue);
	}
	
	/**
	 * Asigna el valor para el contenido
	 * @param text corresponde al texto se quiere mostrar
	 */
	public void setContentText(String text) {
		contentValue = text;
		contentTextView.setText(contentValue);
	}
	
	/**
	 * Cambia el color del texto del contenido
	 */
	public void setContentColor(int color) {
		contentTextView.setTextColor(color);
	}
	
	/**
	 * Cambia el color del texto del contenido a su color inicial
	 */
	public void setContentColorOriginal() {
		contentTextView.setTextColor(originalColor);
	}
}
