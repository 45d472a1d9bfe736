// Stand-in: replaces com.google.android.libraries.places.compat.AutocompleteFilter; the stand-in search over a
// place list has no place types, so the filter carries nothing.
package com.google.android.libraries.places.compat;

public final class AutocompleteFilter {

    public static final class Builder {
        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
