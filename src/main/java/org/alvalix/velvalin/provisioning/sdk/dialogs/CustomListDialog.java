/*
 * Shows a titled list dialog whose rows come from a ListDialogAdapter built over the options and
 * icons arrays. Each show() call creates a new dialog and overwrites the static field, so
 * dismiss() closes only the most recently shown one.
 */
package org.alvalix.velvalin.provisioning.sdk.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.alvalix.velvalin.provisioning.sdk.R;
import org.alvalix.velvalin.provisioning.sdk.utils.adapters.ListDialogAdapter;

public class CustomListDialog {

	static Dialog		dialog;
	
	public static void show(boolean cancelable, Context context, String title, Object[] icons, String[] options, AdapterView.OnItemClickListener itemListener, AdapterView.OnItemLongClickListener itemLongClickListener) {
		dialog = new Dialog(context);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_list_dialog);
		dialog.setCancelable(cancelable);
		// A zero colour is fully transparent, so the window draws no background behind the custom
		// layout.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		ListView list = (ListView) dialog.findViewById(R.id.custom_list_dialog_list_view);
		TextView _title = (TextView) dialog.findViewById(R.id.custom_list_dialog_title);
		
		_title.setText(title);
		// Each listener is attached only when one is given; a null listener leaves the list's
		// default behaviour in place.
		if (itemListener != null)
			list.setOnItemClickListener(itemListener);
		if (itemLongClickListener != null) 
			list.setOnItemLongClickListener(itemLongClickListener);
		
		list.setAdapter(new ListDialogAdapter(context, options, icons));
		
		dialog.show();
	}
	
	public static void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}
	
}
