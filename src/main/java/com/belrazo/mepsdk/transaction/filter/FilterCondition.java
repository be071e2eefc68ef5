package com.belrazo.mepsdk.transaction.filter;

/**
 * One condition of the transaction filter: its kind (for example 104 and 105, a pair that is
 * removed together) and the text its chip shows.
 */
public class FilterCondition implements java.io.Serializable {

    private final int type;
    private final String displayText;

    public FilterCondition(int type, String displayText) {
        this.type = type;
        this.displayText = displayText;
    }

    public int getType() {
        return type;
    }

    public String getDisplayText() {
        return displayText;
    }
}
