/*
 * String ArrayAdapter for a Spinner whose dropdown rows always use spinner_layout, with the item
 * text set in spinnerText. The closed spinner uses the layout given to the constructor.
 */
package com.belsalor.doubtclearingapp.commonlibrary;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belsalor.doubtclearingapp.R;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<String> {

	private final LayoutInflater flater; 

	public SpinnerAdapter(Activity context, ArrayList<String> list) {
		super(context, R.layout.spinner_layout, R.id.spinnerText,list);
		flater = context.getLayoutInflater();
	}
	public SpinnerAdapter(Activity context, ArrayList<String> list, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId,list);
		flater = context.getLayoutInflater();
	}


	@Override
	public View getDropDownView(int position, View convertView,ViewGroup parent) {
		View rowview = convertView;

		// Reuses a recycled row when given one; otherwise inflates with the parent for layout
		// params but without attaching, since the spinner adds the row.
		if (rowview == null) {
			rowview = flater.inflate(R.layout.spinner_layout, parent, false);
		}

		TextView textView = rowview.findViewById(R.id.spinnerText);

		String s = getItem(position);
		textView.setText(s);

		return rowview;
	}

}
