/*
 * Binds LogBean entries to log_list_item rows and routes each tap on a row's parts to one
 * OnLogItemClickListener, passing an action code, the entry, its position and a flag. An optional
 * selections list, parallel to logs and holding 1 or 0 per entry, drives the row checkboxes.
 * Without it the checkbox area is hidden and checkbox clicks change nothing. Each row shows drug,
 * check result, operator and date text plus a thumbnail. Pictures get one built from the file,
 * videos load a sibling .thm image, and either falls back to a stock drawable.
 */
package com.melbelio.FindCam.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbelio.FindCam.stream.MediaUtils;
import com.melbelio.qiaozhi2.R;

import java.util.List;

public class LogAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<LogBean> logs;
    /**
     * Must have an entry at every position of logs, because getView reads selections.get(position)
     * for each row.
     */
    private final List<Integer> selections;
    private OnLogItemClickListener listener;

    /**
     * what: 1 top layout, 2 middle layout, 3 bottom layout, 4 checkbox (flag 1 checked, 0 unchecked),
     * 5 thumbnail or play icon click, 15 thumbnail or play icon long click.
     */
    public interface OnLogItemClickListener {

        /**
         * index is the row's adapter position. flag is non-zero only for code 4 when the box
         * becomes checked.
         */
        void onItemAction(LogBean log, int what, int index, int flag);
    }

    public LogAdapter(Context context, List<LogBean> logs, List<Integer> selections, OnLogItemClickListener listener) {
        mContext = context;
        this.logs = logs;
        this.selections = selections;
        this.listener = listener;
    }

    /**
     * For lists without checkboxes: selections is null, so getView hides the checkbox area.
     */
    public LogAdapter(Context context, List<LogBean> logs, OnLogItemClickListener listener) {
        mContext = context;
        this.logs = logs;
        this.selections = null;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (convertView == null) {
            itemView = View.inflate(mContext, R.layout.log_list_item, null);
        }
        ImageView thumbImage = (ImageView) itemView.findViewById(R.id.ImgThumb);
        ImageView playIcon = (ImageView) itemView.findViewById(R.id.iv_play);
        TextView time_text = (TextView) itemView.findViewById(R.id.tv_time);
        LinearLayout select_box = (LinearLayout) itemView.findViewById(R.id.chkLogLayout);
        final CheckBox chkbox = (CheckBox) itemView.findViewById(R.id.chkLog);

        // setChecked does not fire the checkbox's OnClickListener, so syncing a recycled row from
        // selections reports nothing to the listener.
        if (selections == null)
            select_box.setVisibility(View.GONE);
        else
            chkbox.setChecked(selections.get(position) == 1);

        final LogBean log = logs.get(position);
        LinearLayout topLayout = (LinearLayout) itemView.findViewById(R.id.ll_top);
        LinearLayout midLayout = (LinearLayout) itemView.findViewById(R.id.ll_mid);
        LinearLayout bottomLayout = (LinearLayout) itemView.findViewById(R.id.ll_bottom);

        // Listeners are rebuilt on every getView. A recycled row's handlers therefore point at its
        // current log and position, not the previous item's.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    listener.onItemAction(log, 1, position, 0
                    );
                }
        });

        midLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(log, 2, position, 0
                );
            }
        });

        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(log, 3, position, 0
                );
            }
        });

        // When checkbox is clicked, update our records (unless this adapter
        // is not meant to)
        chkbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read after the click has toggled the box, so it is the new state. Tapping an
                // unchecked box gives flag 1.
                int flag = (chkbox.isChecked()) ? 1 : 0;
                // Without a selections list, neither a stored value nor a callback is produced.
                if (selections != null) {
                    selections.set(position, flag);
                    listener.onItemAction(log, 4, position, flag
                    );
                }
            }
        });

        // The thumbnail and the play icon send the same codes, 5 and 15, so the listener cannot
        // tell which was tapped.
        thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(log, 5, position, 0
                );
            }
        });
        thumbImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemAction(log, 15, position, 0
                );
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(log, 5, position, 0
                );
            }
        });
        playIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemAction(log, 15, position, 0
                );
                return true;
            }
        });


        TextView drug = (TextView) itemView.findViewById(R.id.tv_drug);
        TextView checkResult = (TextView) itemView.findViewById(R.id.tv_check_result);
        TextView operator = (TextView) itemView.findViewById(R.id.tv_operator);

        drug.setText(log.getDrug());
        checkResult.setText(log.getCheckResult());
        operator.setText(log.getOperator());

        time_text.setText(log.getDate());

        // Pictures hide the play icon. A recycled row may still hold the previous item's image
        // until it is replaced below.
        if (log.isPic()) {
            playIcon.setVisibility(View.GONE);
            // Asks MediaUtils for a 216 by 174 thumbnail of the file. A null result falls back to
            // the videothumb drawable.
            Bitmap thumbnail = MediaUtils.createThumbnail(log.getPath(), 216, 174);
            if (thumbnail != null)
                thumbImage.setImageBitmap(thumbnail);
            else
                thumbImage.setImageResource(R.drawable.videothumb);
        } else {
            // Shown explicitly because a recycled row from a picture entry may have hidden it.
            playIcon.setVisibility(View.VISIBLE);
            // Replaces the last three characters of the path with "thm", so "/rec/a.mp4" becomes
            // "/rec/a.thm". decodeFile returns null when that file is missing or unreadable, which
            // triggers the fallback.
            Bitmap thumbnail = BitmapFactory.decodeFile(log.getPath().substring(0, log.getPath().length() - 3)
                    + "thm");
            if (thumbnail != null)
                thumbImage.setImageBitmap(thumbnail);
            else
                thumbImage.setImageResource(R.drawable.videothumb);
        }
        return itemView;
    }
}
