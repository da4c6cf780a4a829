/*
 * Feeds a RecyclerView of time-scale cells, one per ViewBean: the bean's type picks the cell kind,
 * and its index picks the hour label and the tick height. Types 11 and 12 are end cells whose
 * border gets halfWidth raw pixels, while other types get fixed line and border sizes. Every other
 * size goes through dimenHelper.getDp. So setDimenHelper must be called before holders are
 * created, and setTransparent must come before creation too, because the layout is chosen only
 * then.
 */
package com.cmcc.hmjz.bridge.view.customview.timescroll;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cmcc.hmjz.utils.Logger;
import com.soltanex.hmzj.R;

import java.util.ArrayList;
import java.util.List;

public class TimeScrollViewAdapter extends RecyclerView.Adapter<TimeScrollViewAdapter.VH> {

    /**
     * Held by reference, not copied; setList swaps the reference only.
     */
    List<ViewBean> list = new ArrayList<>();

    /**
     * Raw pixel width given to the border of type 11 and 12 cells at bind time; it stays 0 until
     * setHalfWidth is called.
     */
    private int halfWidth;

    DimenHelper dimenHelper;

    /**
     * Read only when a holder is created, so switching it later affects new holders only.
     */
    boolean transparent = false;


    public TimeScrollViewAdapter(List<ViewBean> list) {
        this.list = list;
    }

    public void setList(List<ViewBean> list) {
        this.list = list;
    }

    public void setDimenHelper(DimenHelper helper) {
        dimenHelper = helper;
    }

    public void setTransparent(boolean tr) {
        transparent = tr;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getType();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = View.inflate(parent.getContext(), getLayout(viewType), null);
        VH vh = new VH(inflate);
        // Type 11 cells hide both the tick line and the content, and type 12 cells hide only the
        // content. Any other type gets fixed line and border sizes. Content then gets height 100,
        // with its width left as laid out.
        if (viewType == 11) {
            if(vh.line!=null){
                vh.line.setVisibility(View.GONE);
            }
            if(vh.content!=null){
                vh.content.setVisibility(View.GONE);
            }
        } else if (viewType == 12) {
            if(vh.content!=null){
                vh.content.setVisibility(View.GONE);
            }
        } else {
            if(vh.border!=null&&vh.line!=null) {
                setWidthHeight(vh.line, MyKeDuView.WIDTH_LINE, 110, dimenHelper);
                setWidthHeight(vh.border, MyKeDuView.WIDTH_KE_DU, 180, dimenHelper);
            }
        }
        if(vh.content!=null){
            setWidthHeight(vh.content, -1, 100, dimenHelper);
        }
        return vh;
    }

    public static void setWidthHeight(View view, int width, int height, DimenHelper dimenHelper) {
        setWidthHeight(view, width, height, dimenHelper, false);
    }

    /**
     * A null view is ignored, and missing params start as wrap-content. When exactValue is false,
     * a width of zero or more goes through getDp, and a negative width such as the -1 used for
     * content keeps the current width. When exactValue is true, the width is set as given, which
     * is how halfWidth pixels reach the border. Height always goes through getDp, so dimenHelper
     * must not be null.
     */
    public static void setWidthHeight(View view, int width, int height, DimenHelper dimenHelper, boolean exactValue) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (!exactValue) {
            if (width >= 0) {
                layoutParams.width = dimenHelper.getDp(width);
            }
        } else {
            layoutParams.width = width;
        }
        layoutParams.height = dimenHelper.getDp(height);
        view.setLayoutParams(layoutParams);
    }

    private int getLayout(int type) {
        if(transparent){
            return R.layout.item_time_scroll_with_line_transparent;
        }
        return R.layout.item_time_scroll_with_line;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        ViewBean bean = list.get(position);
        int index = bean.getIndex();
        Logger.d("index=" + index);
        if (holder.tv_left != null) {
            // An index of -1 leaves both label texts as they are.
            if (index != -1) {
                // Type 11 shows only "00" on the right and type 12 only ":00" on the left, each
                // with its border set to halfWidth pixels.
                if (bean.getType() == 11) {
                    holder.tv_left.setText("");
                    holder.tv_right.setText("00");
                    setWidthHeight(holder.border, halfWidth, 180, dimenHelper, true);
                } else if (bean.getType() == 12) {
                    holder.tv_right.setText("");
                    holder.tv_left.setText(":00");
                    setWidthHeight(holder.border, halfWidth, 180, dimenHelper, true);
                } else {
                    // Only indexes that are whole multiples of 60 get a label; the texts of any
                    // other index are cleared, as its cell may be a recycled one. The right text is
                    // index/60 + 1 in two digits: index 120 gives "03". Math.ceil has no effect
                    // here because index / 60 is already integer division.
                    if (index % 60 == 0) {
                        holder.tv_left.setText(":00");
                        int i = (int) Math.ceil(index / 60) + 1;
                        holder.tv_right.setText(String.format("%02d", i));
                    } else {
                        holder.tv_left.setText("");
                        holder.tv_right.setText("");
                    }
                }
            }
        }
        if (holder.line != null) {
            // For types other than 12, a multiple of 60 gets height 130 and a multiple of 30 alone
            // gets 115. For example, index 90 gives 90 % 60 = 30 and 90 % 30 = 0, so it gets 115.
            // Any other index, such as 45, hides the line. Type 12 always shows it at 130.
            boolean showLine = false;
            int height = 100;
            if (index % 60 != 0 && bean.getType() != 12) {
                if (index % 30 == 0) {
                    height = 115;
                    showLine = true;
                }
            } else {
                height = 130;
                showLine = true;
            }
            if (showLine) {
                holder.line.setVisibility(View.VISIBLE);
                setWidthHeight(holder.line, MyKeDuView.WIDTH_LINE, height, dimenHelper);
            } else {
                holder.line.setVisibility(View.GONE);
            }
        }
        if (holder.content instanceof MyKeDuView) {
            ((MyKeDuView) holder.content).setData(bean, dimenHelper.getDp(100));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Read only at bind, so already bound cells keep the old border width until bound again.
     */
    public void setHalfWidth(int halfWidth) {
        this.halfWidth = halfWidth;
        Logger.d("halfWidth=" + halfWidth);
    }

    /**
     * Looks up all five views by id once; any may be null when the layout lacks that id, hence the
     * adapter's null checks.
     */
    public static class VH extends RecyclerView.ViewHolder {

        TextView tv_left;
        TextView tv_right;
        View border;
        View line;
        View content;

        public VH(@NonNull View itemView) {
            super(itemView);
            tv_left = itemView.findViewById(R.id.tv_left);
            tv_right = itemView.findViewById(R.id.tv_right);
            border = itemView.findViewById(R.id.item_border);
            line = itemView.findViewById(R.id.line);
            content = itemView.findViewById(R.id.content);
        }
    }
}
