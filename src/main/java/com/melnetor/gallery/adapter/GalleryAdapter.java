/*
 * Shows a bucket's photos grouped by day in a RecyclerView, where each item is either a date
 * header or a row of photos, and keeps the style and selection state that the rows' inner adapters
 * query through SelectionController. setData turns day groups into rows with
 * GalleryUtil.buildGridRows and posts an EmptyStateEvent. toggleEditMode switches between SINGLE
 * and EDIT and rebinds everything. confirmSelection posts a DeleteImageEvent for the chosen paths,
 * rebuilds the bucket without those photos, then leaves edit mode.
 */
package com.melnetor.gallery.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.SelectionController;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.event.DeleteImageEvent;
import com.melnetor.gallery.event.EmptyStateEvent;
import com.melnetor.gallery.holder.PhotoListViewHolder;
import com.cydelor.gallery.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SelectionController {
    /**
     * One entry per list item; a group GalleryUtil.isSectionEmpty reports on becomes a date
     * header, any other a photo row.
     */
    protected ArrayList<ArrayList<PhotoInfo>> groups;
    protected GalleryUtil.BucketInfo bucket;
    protected boolean showEmptyHint;
    protected int spanCount;

    private Activity activity;
    private RecyclerView recyclerView;
    private boolean checkEnabled;
    private boolean longPressEnabled;
    private List<PhotoInfo> editList = new ArrayList<>();
    private Style style;

    /**
     * In SINGLE style this only switches to EDIT. Otherwise it rebuilds the bucket from the photos
     * not in editList, dropping nulls; for example, 5 photos with 2 selected give a new bucket of
     * count 3. The cover path is copied unchanged, and the selection is cleared before toggling
     * back.
     */
    public void confirmSelection() {
        if (!isSingle()) {
            // toPathList returns null for an empty selection, so the event then carries null
            // rather than an empty list.
            EventBus.getDefault().post(new DeleteImageEvent(toPathList(this.editList)));
            List<PhotoInfo> list = new ArrayList<>();
            GalleryUtil.BucketInfo newBucket = new GalleryUtil.BucketInfo();
            newBucket.bucketId = bucket.bucketId;
            newBucket.displayName = bucket.displayName;
            newBucket.coverPath = bucket.coverPath;

            int len = bucket.photos.size();
            for (int i = 0; i < len; i++) {
                if (bucket.photos.get(i) != null && !this.editList.contains(bucket.photos.get(i))) {
                    list.add(bucket.photos.get(i));
                }
            }

            newBucket.count = list.size();
            newBucket.photos = list;
            setData(GalleryUtil.groupByDay(list), newBucket, false);
            this.editList.clear();
        }
        toggleEditMode();
    }

    @Override
    public boolean toggleEditMode() {
        if (isSingle()) {
            style = Style.EDIT;
        } else {
            if (style == Style.EDIT) {
                style = Style.SINGLE;
            }
        }

        refresh();

        return true;
    }

    @Override
    public Style getStyle() {
        return this.style;
    }

    @Override
    public boolean isSingle() {
        return style == Style.SINGLE;
    }

    @Override
    public boolean isSelected(PhotoInfo photo) {
        return this.editList.contains(photo);
    }

    @Override
    public void select(PhotoInfo photo) {
        // Adds without checking for duplicates; PhotoAdapter calls isSelected first.
        this.editList.add(photo);
    }

    @Override
    public void deselect(PhotoInfo photo) {
        // Matching uses equals, so any equal PhotoInfo removes the stored entry.
        if (this.editList.indexOf(photo) > -1) {
            this.editList.remove(photo);
        }
    }

    @Override
    public List<PhotoInfo> getEditList() {
        return editList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 4097: date header row, otherwise a row of photos
        return viewType == 4097 ? new com.melnetor.gallery.holder.DateViewHolder(LayoutInflater.from(activity
                .getApplicationContext())
                        .inflate(R.layout.gallery_item_gallery_date_text, parent, false), activity)
                : new PhotoListViewHolder(activity
                        .getApplicationContext(), LayoutInflater.from(activity.getApplicationContext())
                                .inflate(R.layout.gallery_item_gallery_photo_recyclerview, parent, false), activity);
    }

    @Override
    public int getItemViewType(int position) {
        // With no groups the one empty-hint item reports the header type 4097.
        return groups.isEmpty() || GalleryUtil.isSectionEmpty(groups.get(position)) ? 4097
                : 4098;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Stays null for the empty-hint item, and the header then leaves its text unchanged.
        ArrayList<PhotoInfo> photos = null;
        if (!groups.isEmpty()) {
            photos = groups.get(position);
        }
        if (holder instanceof com.melnetor.gallery.holder.DateViewHolder) {
            com.melnetor.gallery.holder.DateViewHolder dataHolder = (com.melnetor.gallery.holder.DateViewHolder) holder;
            if (dataHolder.dateText != null && photos != null) {
                // dateTaken is scaled by 1000 before formatting; the long literal keeps the
                // product in long, e.g. 1500000000 becomes 1500000000000.
                long date = photos.get(0).dateTaken * 1000L;
                dataHolder.dateText.setText(GalleryUtil.getInstance(activity).formatDateLabel(date));
            }
        } else {
            PhotoListViewHolder gridItem = (PhotoListViewHolder) holder;
            // Passes this adapter as the controller, so the row's cells read and change this
            // adapter's style and selection.
            gridItem.updateAdapter(this, activity, spanCount, photos, this);
        }
    }

    private List<String> toPathList(List<PhotoInfo> photos) {
        List<String> strings = new ArrayList<>();
        for (PhotoInfo photo : photos) {
            strings.add(photo.path);
        }

        // Returns null instead of an empty list.
        return strings.isEmpty() ? null : strings;
    }

    private void refresh() {
        if (recyclerView != null) {
            // Requests a layout pass as well as rebinding, since row contents change size with the
            // style.
            recyclerView.requestLayout();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // showEmptyHint with no groups yields one item so a hint can show.
        return showEmptyHint && this.groups.isEmpty() ? 1 : this.groups.size();
    }

    @Override
    public boolean isLongPressEnabled() {
        return longPressEnabled;
    }

    @Override
    public boolean isCheckEnabled() {
        return checkEnabled;
    }

    /**
     * showEmptyHint is passed to buildGridRows, and the EmptyStateEvent is true when no rows
     * result.
     */
    public void setData(ArrayList<ArrayList<PhotoInfo>> photos, GalleryUtil.BucketInfo bucket, boolean clearEdit) {
        this.groups.clear();
        this.bucket = bucket;
        this.groups = GalleryUtil.buildGridRows(photos, showEmptyHint);

        EventBus.getDefault().post(new EmptyStateEvent(groups.isEmpty()));

        notifyDataSetChanged();
    }
}
