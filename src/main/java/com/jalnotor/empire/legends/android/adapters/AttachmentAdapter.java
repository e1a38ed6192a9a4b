/*
 * Binds ShipAttachment objects to rows of a list. Rows are inflated once and their four text views
 * kept in a ViewHolder tag, so recycled rows skip the lookups. Each bind writes the name, the
 * HPRequired count as a decimal string, the base modifiers and the modifications. Three of the
 * four fields get the RobotoLight typeface at creation, and the modifications field keeps the
 * layout's font.
 */
package com.jalnotor.empire.legends.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotor.empire.legends.android.R;
import com.jalnotor.empire.legends.android.ship.models.ShipAttachment;
import com.jalnotor.empire.legends.android.tools.FontManager;

import java.util.List;

public class AttachmentAdapter extends BaseAdapter {

	LayoutInflater inflater;
	/**
	 * Kept by reference, so later edits to the list change what getCount and getItem return.
	 */
	List<ShipAttachment> listShipAttachments;

    public AttachmentAdapter(Context context, List<ShipAttachment> listShipAttachments) {
        inflater = LayoutInflater.from(context);
        this.listShipAttachments = listShipAttachments;
    }

    @Override
    public int getCount() {
    	return listShipAttachments.size();
    }

    @Override
    public ShipAttachment getItem(int position) {
    	return listShipAttachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is the id, so ids shift when the list is reordered.
        return position;
    }
    
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (view == null) {
			view = inflater.inflate(R.layout.listview_attachments, null);
			
			holder = new ViewHolder();
			holder.attachmentName = (TextView) view.findViewById(R.id.attachmentName);
			holder.attachmentHP = (TextView) view.findViewById(R.id.attachmentRequiredHP);
			holder.attachmentModifiers = (TextView) view.findViewById(R.id.attachmentBaseModifiers);
			holder.attachmentModifications = (TextView) view.findViewById(R.id.attachmentModifications);
			
			holder.attachmentName.setTypeface(FontManager.RobotoLight);
			holder.attachmentHP.setTypeface(FontManager.RobotoLight);
			holder.attachmentModifiers.setTypeface(FontManager.RobotoLight);
			
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder) view.getTag();
		}

		holder.attachmentName.setText(getItem(position).name);
		// Integer.toString is needed because setText with a raw int would look up a string
		// resource with that id.
		holder.attachmentHP.setText(Integer.toString(getItem(position).HPRequired));
		holder.attachmentModifiers.setText(getItem(position).baseModifiers);
		holder.attachmentModifications.setText(getItem(position).modifications);

		return view;
	}
	
	static class ViewHolder {
		private TextView attachmentName;
		private TextView attachmentHP;
		private TextView attachmentModifiers;
		private TextView attachmentModifications;
	}

}
