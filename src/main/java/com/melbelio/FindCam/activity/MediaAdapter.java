/*
 * Shows a list of MediaGroup objects as a sectioned RecyclerView. Each group is a section with a
 * title header and no footer. Each item is a row with a thumbnail, title, optional note line, play
 * icon for videos and a checkbox. The base adapter asks for section and item counts, then calls
 * the create and bind hooks, which hand off to the inflate and bind methods here. Binding stores
 * each row's section and position in its holder, so the holder's listeners report them to the
 * ItemListener. The checkbox writes its state straight into the MediaItem kept in its tag.
 */
package com.melbelio.FindCam.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbelio.qiaozhi2.R;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.List;

public class MediaAdapter extends SectionedRecyclerViewAdapter {

    private Context mContext;
    /**
     * Held by reference, not copied: a section index is a position in this list, and later changes
     * to it are seen on the next bind.
     */
    private List<MediaGroup> groups;
    private ItemListener listener = null;

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
        // The casts hold because each create hook below returns the matching holder type.
        bindContent((ContentHolder)holder, groupPosition, childPosition);
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {
        bindFooterView((FooterHolder)holder, groupPosition);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int groupPosition) {
        bindHeaderView((HeaderHolder)holder, groupPosition);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return inflateContent(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return inflateFooter(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return inflateHeader(parent, viewType);
    }

    public MediaAdapter(Context context, ItemListener listener, List<MediaGroup> groups){
        this.mContext = context;
        this.groups = groups;
        this.listener = listener;
    }

    /**
     * Holds the header's title view, filled with the group title by bindHeaderView.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder{

        private TextView title;

        public HeaderHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.item_header_title);
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder{

        private TextView title;

        public FooterHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.item_footer_title);
        }
    }

    /**
     * One row view reused for many items. Its listeners are attached once, at creation, and read
     * groupPosition and childPosition when the event happens. So bindContent must update those
     * fields every time the row is rebound.
     */
    public class ContentHolder extends RecyclerView.ViewHolder{

        private ImageView thumbnail;
        private TextView titleView;
        private TextView nameView;
        private ImageView playIcon = null;
        private CheckBox checkBox = null;

        /**
         * Written by bindContent; 0 until the first bind.
         */
        private int groupPosition = 0;
        private int childPosition = 0;

        public ContentHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.item_iv);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The tapped thumbnail view is passed as the object, not the MediaItem.
                        listener.onItemClick(v, groupPosition, childPosition);
                    }
                }
            });
            thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(v, groupPosition, childPosition);
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
            titleView = (TextView) itemView.findViewById(R.id.item_tv_title);
            nameView = (TextView) itemView.findViewById(R.id.item_tv_nameEdit);
            playIcon = (ImageView) itemView.findViewById(R.id.icon_play);
            checkBox = (CheckBox)itemView.findViewById(R.id.item_cb);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view;
                    // bindContent sets the tag to the item the row shows now, so the toggle always
                    // lands on the current item.
                    MediaGroup.MediaItem item = (MediaGroup.MediaItem)view.getTag();
                    // The item is updated before the listener runs, so a listener calling
                    // getSelectedCount already sees the new state.
                    item.setSelected(checkBox.isChecked());
                    System.out.println("item_cb.setOnClickListener, objCB.isChecked()=" + checkBox.isChecked() + ", isSel=" + item.isSelected());

                    if (listener != null) {
                        listener.onCheckChanged(view, groupPosition, childPosition);
                    }
                }
            });
        }
    }

    @Override
    protected int getSectionCount() {
        // One section per group, in list order.
        return groups.size();
    }

    @Override
    protected int getItemCountForSection(int groupPosition) {
        // An empty group yields a section with no rows.
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    protected boolean hasFooterInSection(int groupPosition) {
        // Every section reports no footer, so inflateFooter and bindFooterView serve only a footer
        // layout that is never requested here.
        return false;
    }

    protected HeaderHolder inflateHeader(ViewGroup parent, int viewType) {
        // attachToRoot is false: the RecyclerView attaches the view itself, and parent only
        // supplies layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_header, parent, false);
        return new HeaderHolder(view);
    }

    protected FooterHolder inflateFooter(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_footer, parent, false);
        return new FooterHolder(view);
    }

    protected ContentHolder inflateContent(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_content, parent, false);
        return new ContentHolder(view);
    }

    protected void bindHeaderView(HeaderHolder header, int groupPosition) {
        MediaGroup group = groups.get(groupPosition);
        if(group == null){
            return;
        }
        header.title.setText(group.getTitle());
    }

    protected void bindFooterView(FooterHolder footer, int groupPosition) {
        MediaGroup group = groups.get(groupPosition);
        if(group == null){
            return;
        }
        footer.title.setText(group.getSubtitle());
    }

    /**
     * Decodes the image near the target size, then center-crops it to exactly width by height.
     */
    public Bitmap createThumbnail(String filePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; the bitmap
        // it returns is null.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        options.inJustDecodeBounds = false;
        // The sample size is the smaller whole ratio, so the decoded image stays at least as large
        // as the target on both sides. For a 1920 by 1080 image and 108 by 81: 17 and 13, so 13 is
        // requested. The decoder may round this down, which only makes the image larger.
        int beWidth = options.outWidth / width;
        int beHeight = options.outHeight / height;
        int beSize =  beWidth < beHeight ? beWidth : beHeight;
        // Ratios below 1 (image smaller than the target) give 0, mapped to 1 for a full-size
        // decode.
        options.inSampleSize = (beSize <= 0) ? 1 : beSize;
        bitmap = BitmapFactory.decodeFile(filePath, options);
        // Scales and crops to exactly width by height and recycles the intermediate bitmap;
        // bindContent shows the app icon when this yields null.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Runs on every bind and decodes the thumbnail and reads the note on the calling thread. It
     * then overwrites every piece of per-row state, because holders are reused for different
     * items.
     */
    protected void bindContent(ContentHolder child, int groupPosition, int childPosition) {
        MediaGroup group = groups.get(groupPosition);
        if(group == null){
            return;
        }
        String nameText = "";
        MediaGroup.MediaItem item = group.getItems().get(childPosition);
        String filePath = item.getPath();
        if (filePath != null) {
            if (item.isVideo()) {
                // A video (.mp4 or .avi) is shown by its sibling .thm file: the three-letter
                // extension becomes "thm".
                filePath = filePath.substring(0, filePath.length() - 3) + "thm";
                // Videos get the play icon; it is explicitly hidden otherwise because the row may
                // have shown a video before.
                child.playIcon.setVisibility(View.VISIBLE);
            } else {
                child.playIcon.setVisibility(View.GONE);
            }
            // If decoding fails, the row shows the icon, as for an item without a path.
            Bitmap thumbBitmap = createThumbnail(filePath, 108, 81);
            if (thumbBitmap != null) {
                child.thumbnail.setImageBitmap(thumbBitmap);
            } else {
                child.thumbnail.setImageResource(R.mipmap.icon);
            }
        } else {
            child.thumbnail.setImageResource(R.mipmap.icon);
        }
        String notePath = "";
        // Only photos get a note line: BrowseActivity.readFirstLine reads the path plus ".txt",
        // and the result is cached in the item's note. Videos leave nameText empty.
        if (!item.isVideo()) {
            notePath = filePath + ".txt";
            nameText = BrowseActivity.readFirstLine(notePath);
            item.setNote(nameText);
        }
        // An empty note hides the line with GONE, so the row does not keep a blank gap.
        if (nameText.isEmpty()) {
            child.nameView.setVisibility(View.GONE);
        } else {
            child.nameView.setText(nameText);
            child.nameView.setVisibility(View.VISIBLE);
        }

        child.titleView.setText(item.getTitle());
        // Stored here for the click listeners created in ContentHolder.
        child.groupPosition = groupPosition;
        child.childPosition = childPosition;
        // Reset on every bind so the checkbox listener changes the item shown now, not one this
        // row showed before.
        child.checkBox.setTag(item);
        // setChecked does not fire the click listener, so restoring state does not notify the
        // ItemListener. INVISIBLE keeps the box's space so rows line up in both modes.
        if (group.isSelectable()) {
            child.checkBox.setChecked(item.isSelected());
            child.checkBox.setVisibility(View.VISIBLE);
        } else {
            child.checkBox.setVisibility(View.INVISIBLE);
        }
    }
}
