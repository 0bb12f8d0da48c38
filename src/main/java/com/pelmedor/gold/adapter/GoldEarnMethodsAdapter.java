/*
 * Binds a list of GoldTupleDTO to grid cells and reuses each cell's ViewHolder through its tag.
 * For each item, item 2 is the name, item 3 the icon address, item 4 the page address passed on a
 * tap, and item 1 the code. The code is checked against NewEarnGoldMethodMessageManager's untried
 * codes to decide the spot. The spot is worked out again on each getView, so notifyDataSetChanged
 * is enough to refresh the spots.
 */
package com.pelmedor.gold.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.pelmedor.gold.R;
import com.pelmedor.gold.controller.IClickEarnItemCallBack;
import com.pelmedor.gold.controller.NewEarnGoldMethodMessageManager;
import com.pelmedor.gold.dto.GoldTupleDTO;

import java.util.List;

/**
 * The grid of the ways to earn gold: icon and name of each, with a red spot on those not tried
 * yet. A tap hands the item's page address, name and code to the callback.
 */
public class GoldEarnMethodsAdapter extends BaseAdapter {
	private List<GoldTupleDTO> data;
	private Context context;
	private IClickEarnItemCallBack callBack;

	public GoldEarnMethodsAdapter(List<GoldTupleDTO> data, Context context) {
		this.data = data;
		this.context = context;
	}

	public void setCallBack(IClickEarnItemCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The holder is kept as the view's tag, so recycled cells skip the findViewById
			// lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.gold_earn_method_item,
					null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.earn_method_icon);
			holder.spot = (ImageView) convertView.findViewById(R.id.earn_method_spot);
			holder.name = (TextView) convertView.findViewById(R.id.earn_method_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GoldTupleDTO item = data.get(position);
		holder.name.setText(item.getM_Item2());
		ImageLoader.getInstance(context).load1(holder.icon, item.getM_Item3(), R.drawable.icon);
		holder.spot.setVisibility(isNotTried(item.getM_Item1()) ? View.VISIBLE : View.GONE);
		// A new listener is set on each bind, so a recycled cell always acts for the item it now
		// shows, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					// The callback comes from setCallBack; until it is set, a tap does nothing.
					callBack.doClickTask(item.getM_Item4(), item.getM_Item2(), item.getM_Item1());
				}
			}
		});
		return convertView;
	}

	private boolean isNotTried(String code) {
		// The match ignores case: with untried codes ["Sign"], an item with code "sign" shows the
		// spot, and an item whose code matches none of them shows no spot.
		for (String c : NewEarnGoldMethodMessageManager.getManager(context).getNoUserEarns()) {
			if (c.equalsIgnoreCase(code)) {
				return true;
			}
		}
		return false;
	}

	private static class ViewHolder {
		ImageView icon;
		ImageView spot;
		TextView name;
	}
}
