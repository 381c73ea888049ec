/*
 * RecyclerView adapter that lists language names and marks one selected row with a check icon.
 * Tapping a row makes it the selection, rebinds all rows so only that one shows the icon, and
 * passes its position to the optional listener.
 */
package com.cydelor.justshot.language;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.justshot.R;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
	private Context context;
	private List<String> languages;
	/**
	 * Index into languages, starting from the constructor's value; it is not range-checked, and an
	 * out-of-range value simply leaves no row checked.
	 */
	private int selectedPosition = 0;
	private LanguageSelectListener listener;
	public LanguageAdapter(Context context, List<String> languages, int selected) {
		this.context = context;
		this.languages = languages;
		selectedPosition = selected;
	}

	@Override
	public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_language, parent, false);
		return new LanguageViewHolder(view);
	}

	@Override
	public void onBindViewHolder(LanguageViewHolder holder, final int position) {
		holder.label.setText(languages.get(position));
		if (selectedPosition == position) {
			holder.checkIcon.setImageResource(R.drawable.icon_ok);
		} else {
			// Clearing is needed because a recycled holder may still show the icon from a
			// previously selected row.
			holder.checkIcon.setImageDrawable(null);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position was captured when this row was bound; notifyDataSetChanged rebinds
				// every row so the old check disappears.
				selectedPosition = position;
				notifyDataSetChanged();
				if (listener!=null) {
					listener.onLanguageSelected(position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return languages.size();
	}

	static class LanguageViewHolder extends RecyclerView.ViewHolder {

		TextView label;
		ImageView checkIcon;

		public LanguageViewHolder(View itemView) {
			super(itemView);
			label = (TextView) itemView.findViewById(R.id.tv_language);
			checkIcon = (ImageView) itemView.findViewById(R.id.cb_language);
		}
	}

	public void setOnLanguageSelectListener(LanguageSelectListener listener) {
		this.listener = listener;
	}

	public interface LanguageSelectListener {
		void onLanguageSelected(int position);
	}
}
