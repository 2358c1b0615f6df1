/*
 * Spinner adapter over a list of strings. The closed spinner shows each item in
 * ly_custom_spinner_item, and the open list shows it in the spinner_text view of
 * ly_item_listagem_1_linha. Rows read the list that was passed in, which the superclass also
 * holds. Each position must be a valid index into that list.
 */
package br.com.lannevio.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bradebex.cassi.R;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {

	private List<String> spinnerItems;
	private LayoutInflater inflater;

	public CustomSpinnerAdapter(Context context, int resId, List<String> spinnerItems) {
		super(context, resId, spinnerItems);
		this.spinnerItems = spinnerItems;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh view is inflated on every call and the recycled convertView is ignored. The text
		// comes from spinnerItems at the given position.
		convertView = inflater.inflate(R.layout.ly_custom_spinner_item, null);

		TextView name = (TextView) convertView.findViewById(R.id.spinner_text);
		name.setText(spinnerItems.get(position));

		return convertView;
	}
	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused and only its text is replaced. A new row is inflated only when
        // none is supplied.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.ly_item_listagem_1_linha, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.textView1);
        textView.setText(spinnerItems.get(position));

        return convertView;
    }
}
