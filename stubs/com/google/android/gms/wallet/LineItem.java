// Stand-in for Google Play services' LineItem (com.google.android.gms.wallet): one line of a Cart.
package com.google.android.gms.wallet;

/**
 * Not Parcelable in this stub, unlike Play services' LineItem, so it can't be put in an Intent or
 * Bundle.
 */
public final class LineItem {
    String description;
    String quantity;
    String unitPrice;
    String totalPrice;
    String currencyCode;
    int role;

    private LineItem() {}

    public static Builder newBuilder() {
        return new LineItem().new Builder();
    }

    public String getDescription() {
        return description;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getRole() {
        return role;
    }

    public final class Builder {
        public Builder setDescription(String description) {
            LineItem.this.description = description;
            return this;
        }

        public Builder setQuantity(String quantity) {
            LineItem.this.quantity = quantity;
            return this;
        }

        public Builder setUnitPrice(String unitPrice) {
            LineItem.this.unitPrice = unitPrice;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            LineItem.this.totalPrice = totalPrice;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            LineItem.this.currencyCode = currencyCode;
            return this;
        }

        public Builder setRole(int role) {
            LineItem.this.role = role;
            return this;
        }

        public LineItem build() {
            return LineItem.this;
        }
    }
}
