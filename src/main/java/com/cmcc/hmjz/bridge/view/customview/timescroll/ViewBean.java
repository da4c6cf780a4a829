package com.cmcc.hmjz.bridge.view.customview.timescroll;

import java.util.List;

/**
 * One timeline cell: type 11 and 12 are the leading and trailing spacers, type 2 an hour whose
 * values hold one flag per minute; index is the hour's first minute.
 */
public class ViewBean {
    private int type;
    private int index;
    private List<Boolean> values;
    private String tag;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The first minute of this hour cell.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * For type 2, values.get(i) is the flag for minute index + i.
     */
    public List<Boolean> getValues() {
        return values;
    }

    public void setValues(List<Boolean> values) {
        this.values = values;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
