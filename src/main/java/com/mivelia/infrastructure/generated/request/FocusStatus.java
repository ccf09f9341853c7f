/*
 * Immutable pair of a FocusState and a Roi, set once in the constructor and read through getters;
 * equals and hashCode both cover the two fields.
 */
package com.mivelia.infrastructure.generated.request;

public final class FocusStatus {
    final FocusState state;

    final Roi roi;

    public FocusStatus(
            FocusState state,
            Roi roi) {
        this.state = state;
        this.roi = roi;
    }

    public FocusState getState() {
        return state;
    }

    public Roi getRoi() {
        return roi;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FocusStatus)) {
            return false;
        }
        FocusStatus other = (FocusStatus) obj;
        // state is compared by identity, which is enough for enum constants; roi must be non-null
        // here and in hashCode, because both call methods on it.
        return  this.state == other.state &&
            this.roi.equals(other.roi);
    }

    @Override
    public int hashCode() {
        int h = 17;
        h = h * 31 + state.hashCode();
        h = h * 31 + roi.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "FocusStatus{" +
            "state=" + state + "," +
            "roi=" + roi +
        "}";
    }
}
