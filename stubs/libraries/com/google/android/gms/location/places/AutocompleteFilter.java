// Stand-in for Google Places, whose server can't be had here: the country that suggestions are
// limited to. See README.md.
package com.google.android.gms.location.places;

public class AutocompleteFilter {

    private final String country;

    private AutocompleteFilter(String country) {
        this.country = country;
    }

    public static class Builder {
        private String country;

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country);
        }
    }
}
