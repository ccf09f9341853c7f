/*
 * Turns one camera setting and its optional user-chosen and frame-reported values into display
 * Representations. A CaptureParameter is made through its Builder, which holds the Setting plus
 * two Integer values that stay null unless set. Each of the four public getters returns null when
 * its value was never set; otherwise it dispatches on the Setting to a per-setting lookup that
 * maps the value to plain text, an HTML string, a drawable resource id, or an icon plus text. The
 * shady getters differ only for white balance and metering, where alternative drawables are
 * chosen. A Representation is rendered later with getCharSequence, which needs a Context only for
 * icon-only values.
 */
package com.mivelia.one.presentation.utils.camera;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.mivelia.infrastructure.camera.Setting;
import com.mivelia.infrastructure.generated.request.Aperture;
import com.mivelia.infrastructure.generated.request.ExposureTime;
import com.mivelia.infrastructure.generated.request.FocusMode;
import com.mivelia.infrastructure.generated.request.Iso;
import com.mivelia.infrastructure.generated.request.Metering;
import com.mivelia.infrastructure.generated.request.WhiteBalanceMode;
import com.mivelia.one.R;

/**
 * Fixed once built: all three fields are final and only the private constructor assigns them,
 * copying from a Builder.
 */
public class CaptureParameter {

    private final Setting mParameter;
    /**
     * Value the user chose for mParameter, or null when the builder never set it. For enum-backed
     * settings it is an enum ordinal; for EV_BIAS it is a signed step count.
     */
    private final Integer mUserParam;
    /**
     * Value reported for the current frame, with the same encoding as mUserParam; null when unset.
     */
    private final Integer mFrameParam;

    /**
     * Describes how one value is shown: text, a drawable resource id, or both. The type constant
     * decides which fields equals compares and how getCharSequence renders the value.
     */
    @SuppressWarnings("deprecation")
    public static class Representation {
        private static final int TYPE_TEXT = 0;
        private static final int TYPE_ICON = 1;
        private static final int TYPE_ICON_AND_STRING = 2;

        private int mType;
        private int mIcon;
        private String mString;
        /**
         * Only the four-argument constructor sets this; the other constructors leave it false, so
         * their strings render verbatim.
         */
        private boolean mIsHtmlString;

        Representation(int icon) {
            mType = TYPE_ICON;
            mIcon = icon;
        }

        Representation(String string) {
            mType = TYPE_TEXT;
            mString = string;
        }

        Representation(int icon, String string) {
            mType = TYPE_ICON_AND_STRING;
            mIcon = icon;
            mString = string;
        }

        Representation(int icon, String string, boolean isHtmlString) {
            mType = TYPE_ICON_AND_STRING;
            mIcon = icon;
            mString = string;
            mIsHtmlString = isHtmlString;
        }

        /**
         * Two representations match when their types match and then only on the fields that type
         * uses: the icon id for icon types, and both the HTML flag and the string for text types.
         * An icon-only value therefore ignores mString, which its constructor never sets.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Representation))
                return false;

            Representation rep = (Representation) obj;

            boolean isEqual = (mType == rep.getType());

            if (isEqual) {
                if ((mType == TYPE_ICON) || (mType == TYPE_ICON_AND_STRING)) {
                    isEqual &= (mIcon == rep.getIcon());
                }

                // For TYPE_ICON_AND_STRING both checks run, so icon, HTML flag and string must all
                // match.
                if ((mType == TYPE_TEXT) || (mType == TYPE_ICON_AND_STRING)) {
                    isEqual &= ((mIsHtmlString == rep.isHtmlString()) & mString.equals(rep.getString()));
                }
            }

            return isEqual;
        }

        public int getType() {
            return mType;
        }

        public int getIcon() {
            return mIcon;
        }

        public String getString() {
            return mString;
        }

        /**
         * Passes no Context, so it suits only types that carry a string; an icon-only value would
         * reach getSpannableDrawable, which calls getResources on the Context.
         */
        public CharSequence getCharSequence() {
            return getCharSequence(null, 0, 0);
        }

        /**
         * size is the square edge of the drawable's bounds and color its tint; both matter only
         * for TYPE_ICON. TYPE_ICON_AND_STRING renders just its string here, leaving the icon to
         * callers through getIcon.
         */
        public CharSequence getCharSequence(Context context, int size, int color) {
            CharSequence representation;

            switch (mType) {
                case TYPE_TEXT:
                case TYPE_ICON_AND_STRING:
                    // HTML strings such as the aperture values become styled Spanned text, for
                    // example an italic ƒ.
                    if (mIsHtmlString) {
                        representation = getSpanned(mString);
                    } else {
                        representation = mString;
                    }
                    break;

                case TYPE_ICON:
                    representation = getSpannableDrawable(context, size, color);
                    break;

                // Not reached through the constructors, which set only the three known types.
                default:
                    throw new RuntimeException("Invalid type: " + mType);
            }

            return representation;
        }

        public boolean isHtmlString() {
            return mIsHtmlString;
        }

        @SuppressWarnings("deprecation")
        private Spanned getSpanned(String text) {
            Spanned representation;

            // The flagged overload exists from API 24; older devices use the single-argument form,
            // whose deprecation warning the annotation suppresses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                representation = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
            } else {
                representation = Html.fromHtml(text);
            }

            return representation;
        }

        /**
         * Builds a one-character text whose only character is drawn as the tinted icon, so the
         * icon can sit inside a TextView like text.
         */
        private SpannableString getSpannableDrawable(Context context, int size, int color) {
            final int PLACE_HOLDER_SIZE = 1;

            // The single space is the character the ImageSpan replaces; PLACE_HOLDER_SIZE must
            // equal this length so the span covers exactly it.
            SpannableString representation = new SpannableString(" ");

            Drawable drawable;
            int start;
            int end;
            int flag;

            // A null theme is passed, so the drawable is loaded without theme attributes.
            drawable = ResourcesCompat.getDrawable(context.getResources(), mIcon, null);

            if (drawable != null) {
                // mutate gives this drawable its own state, so the tint below does not carry over
                // to other uses of the same resource.
                drawable = drawable.mutate();
                // ImageSpan draws at these bounds, so the icon appears as a size by size square.
                drawable.setBounds(0, 0, size, size);
                drawable.setTint(color);
                // MULTIPLY scales the icon's own colors by the tint: white pixels take the tint
                // color and transparent pixels stay transparent.
                drawable.setTintMode(PorterDuff.Mode.MULTIPLY);
            }

            start = 0;
            end = PLACE_HOLDER_SIZE;
            // Exclusive on both ends so text inserted right next to the placeholder does not grow
            // the span.
            flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

            // ALIGN_BOTTOM lines up the icon's bottom with the bottom of the line rather than the
            // text baseline.
            representation.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), start, end, flag);

            return representation;
        }
    }

    /**
     * Collects the setting and optional values; a value left unset stays null, which later makes
     * the matching getters return null.
     */
    public static class Builder {
        Setting mParameter;
        Integer mUserParam;
        Integer mFrameParam;

        public Builder(Setting parameter) {
            mParameter = parameter;
        }

        /**
         * Autoboxes the int; calling again replaces the earlier value.
         */
        public Builder setUserParam(int param) {
            mUserParam = param;

            return this;
        }

        public Builder setFrameParam(int param) {
            mFrameParam = param;

            return this;
        }

        /**
         * Copies the three fields, so changing the builder afterwards does not affect the built
         * object.
         */
        public CaptureParameter build() {
            return new CaptureParameter(this);
        }
    }

    private CaptureParameter(Builder builder) {
        mParameter = builder.mParameter;
        mUserParam = builder.mUserParam;
        mFrameParam = builder.mFrameParam;
    }

    /**
     * True only for ISO with the user value at Iso.AUTO's ordinal. The && short-circuits, so other
     * settings never read mUserParam; for ISO the value is unboxed, so a user value must have been
     * set first.
     */
    public boolean isAuto() {
        return (mParameter == Setting.ISO) && (mUserParam == Iso.AUTO.ordinal());
    }

    /**
     * Null when no user value was set, and also for P_SHIFT; otherwise the normal mapping of the
     * value.
     */
    public Representation getUserParamRepresentation() {
        Representation representation = null;

        if (mUserParam != null) {
            representation = getRepresentationForParameter(mParameter, mUserParam);
        }

        return representation;
    }

    /**
     * Same as the user getter but for the frame value, so both can be shown side by side with one
     * encoding.
     */
    public Representation getFrameParamRepresentation() {
        Representation representation = null;

        if (mFrameParam != null) {
            representation = getRepresentationForParameter(mParameter, mFrameParam);
        }

        return representation;
    }

    /**
     * Null when no user value was set; otherwise the shady mapping, which only changes white
     * balance and metering.
     */
    public Representation getUserParamShadyRepresentation() {
        Representation representation = null;

        if (mUserParam != null) {
            representation = getShadyRepresentationForParameter(mParameter, mUserParam);
        }

        return representation;
    }

    public Representation getFrameParamShadyRepresentation() {
        Representation representation = null;

        if (mFrameParam != null) {
            representation = getShadyRepresentationForParameter(mParameter, mFrameParam);
        }

        return representation;
    }

    /**
     * Maps a setting and raw value to a Representation. For every enum-backed setting param
     * indexes that enum's values(), so it must be a valid ordinal; a value outside 0 to
     * values().length minus 1 throws ArrayIndexOutOfBoundsException before the per-value lookup
     * runs. EV_BIAS alone passes param through as a signed step.
     */
    private static Representation getRepresentationForParameter(Setting parameter, int param) {
        Representation representation;

        switch (parameter) {
            case ISO:
                // For example, param equal to Iso.ISO_200.ordinal() gives the ISO icon with the
                // text 200, and Iso.AUTO gives the icon with Auto.
                representation = new Representation(R.drawable.ic_iso, getIsoRepresentation(Iso.values()[param]));

                break;

            case EV_BIAS:
                representation = new Representation(R.drawable.ic_ev, getEvBiasRepresentation(param));

                break;

            // AUTO is handled here as the text AWB, so the icon lookup below never sees it; every
            // other mode becomes an icon-only value.
            case WHITE_BALANCE_MODE:
                if (param == WhiteBalanceMode.AUTO.ordinal()) {
                    representation = new Representation("AWB");
                } else {
                    representation = new Representation(getWhiteBalanceModeRepresentation(WhiteBalanceMode.values()[param]));
                }

                break;

            case APERTURE:
                // Marked as HTML because the aperture strings carry an italic tag around the ƒ.
                representation = new Representation(R.drawable.ic_aperture,
                    getApertureRepresentation(Aperture.values()[param]), true);

                break;

            case METERING:
                // Icon-only, so rendering it through getCharSequence needs a Context.
                representation = new Representation(getMeteringRepresentation(Metering.values()[param]));

                break;

            case STILL_FOCUS_MODE:
                representation = new Representation(getStillFocusModeRepresentation(FocusMode.values()[param]));

                break;

            // Still and video focus share the FocusMode enum but use different lookups with
            // different labels and accepted modes.
            case VIDEO_FOCUS_MODE:
                representation = new Representation(getVideoFocusModeRepresentation(FocusMode.values()[param]));

                break;

            case EXPOSURE_TIME:
                representation = new Representation(R.drawable.ic_shutter,
                    getExposureTimeRepresentation(ExposureTime.values()[param]));

                break;

            // No display form; the getters return null for it just as for an unset value.
            case P_SHIFT:
                representation = null;

                break;

            // Reached by any Setting constant not handled above.
            default:
                throw new IllegalArgumentException("Invalid parameter type: " + parameter);
        }

        return representation;
    }

    /**
     * Differs from the normal mapping only for white balance and metering, which swap in the shady
     * drawables; AUTO white balance still shows as the text AWB. Every other setting, including
     * P_SHIFT's null, comes from getRepresentationForParameter, so its errors and index rules
     * apply here too.
     */
    private static Representation getShadyRepresentationForParameter(Setting parameter, int param) {
        Representation representation;

        switch (parameter) {
            case WHITE_BALANCE_MODE:
                if (param == WhiteBalanceMode.AUTO.ordinal()) {
                    representation = new Representation("AWB");
                } else {
                    representation = new Representation(getShadyWhiteBalanceModeRepresentation(WhiteBalanceMode.values()[param]));
                }

                break;

            case METERING:
                representation = new Representation(getShadyMeteringRepresentation(Metering.values()[param]));

                break;

            default:
                representation = getRepresentationForParameter(parameter, param);

                break;
        }

        return representation;
    }

    /**
     * Returns HTML: an italic ƒ, a slash and the f-number, with whole numbers written without a
     * decimal, so F_8_0 gives ƒ/8 and F_5_6 gives ƒ/5.6.
     */
    private static String getApertureRepresentation(Aperture aperture) {
        String representation;

        switch (aperture) {
            case F_1_8:
                representation = "<i>ƒ</i>/1.8";

                break;

            case F_2_0:
                representation = "<i>ƒ</i>/2";

                break;

            case F_2_2:
                representation = "<i>ƒ</i>/2.2";

                break;

            case F_2_5:
                representation = "<i>ƒ</i>/2.5";

                break;

            case F_2_8:
                representation = "<i>ƒ</i>/2.8";

                break;

            case F_3_2:
                representation = "<i>ƒ</i>/3.2";

                break;

            case F_3_5:
                representation = "<i>ƒ</i>/3.5";

                break;

            case F_4_0:
                representation = "<i>ƒ</i>/4";

                break;

            case F_4_5:
                representation = "<i>ƒ</i>/4.5";

                break;

            case F_5_0:
                representation = "<i>ƒ</i>/5";

                break;

            case F_5_6:
                representation = "<i>ƒ</i>/5.6";

                break;

            case F_6_3:
                representation = "<i>ƒ</i>/6.3";

                break;

            case F_7_1:
                representation = "<i>ƒ</i>/7.1";

                break;

            case F_8_0:
                representation = "<i>ƒ</i>/8";

                break;

            case F_9_0:
                representation = "<i>ƒ</i>/9";

                break;

            case F_10_0:
                representation = "<i>ƒ</i>/10";

                break;

            case F_11_0:
                representation = "<i>ƒ</i>/11";

                break;

            // Plain text with no tags, which HTML parsing leaves unchanged.
            case AUTO:
                representation = "Auto";

                break;

            // Reached by any Aperture constant without a case above.
            default:
                throw new IllegalArgumentException("Invalid aperture param: " + aperture);
        }

        return  representation;
    }

    /**
     * bias is a signed step from -9 to 9, shown as bias divided by 3 with one decimal and an
     * explicit plus sign for positives. For example 4 gives 1.333, shown as +1.3, and -8 gives
     * -2.667, shown as -2.7; zero prints as a bare 0 without sign or decimal.
     */
    private static String getEvBiasRepresentation(int bias) {
        String representation;

        switch (bias) {
            case -9:
                representation = "-3.0";

                break;

            case -8:
                representation = "-2.7";

                break;

            case -7:
                representation = "-2.3";

                break;

            case -6:
                representation = "-2.0";

                break;

            case -5:
                representation = "-1.7";

                break;

            case -4:
                representation = "-1.3";

                break;

            case -3:
                representation = "-1.0";

                break;

            case -2:
                representation = "-0.7";

                break;

            case -1:
                representation = "-0.3";

                break;

            case 0:
                representation = "0";

                break;

            case 1:
                representation = "+0.3";

                break;

            case 2:
                representation = "+0.7";

                break;

            case 3:
                representation = "+1.0";

                break;

            case 4:
                representation = "+1.3";

                break;

            case 5:
                representation = "+1.7";

                break;

            case 6:
                representation = "+2.0";

                break;

            case 7:
                representation = "+2.3";

                break;

            case 8:
                representation = "+2.7";

                break;

            case 9:
                representation = "+3.0";

                break;

            // Any value outside -9 to 9 is rejected.
            default:
                throw new IllegalArgumentException("Invalid ev bias param: " + bias);
        }

        return  representation;
    }

    /**
     * Short times print as fractions of a second; from EXP_1_3 upward the time prints as a decimal
     * number of seconds followed by a double-quote mark, so EXP_2_5 shows 0.4 with the mark and
     * EXP_5_4 shows 1.25 with the mark.
     */
    private static String getExposureTimeRepresentation(ExposureTime exposureTime) {
        String representation;

        switch (exposureTime) {
            case EXP_1_64000:
                representation = "1/64000";

                break;

            case EXP_1_50000:
                representation = "1/50000";

                break;

            case EXP_1_40000:
                representation = "1/40000";

                break;

            case EXP_1_32000:
                representation = "1/32000";

                break;

            case EXP_1_25000:
                representation = "1/25000";

                break;

            case EXP_1_20000:
                representation = "1/20000";

                break;

            case EXP_1_16000:
                representation = "1/16000";

                break;

            case EXP_1_12000:
                representation = "1/12000";

                break;

            case EXP_1_10000:
                representation = "1/10000";

                break;

            case EXP_1_8000:
                representation = "1/8000";

                break;

            case EXP_1_6500:
                representation = "1/6500";

                break;

            case EXP_1_5000:
                representation = "1/5000";

                break;

            case EXP_1_4000:
                representation = "1/4000";

                break;

            case EXP_1_3200:
                representation = "1/3200";

                break;

            case EXP_1_2500:
                representation = "1/2500";

                break;

            case EXP_1_2000:
                representation = "1/2000";

                break;

            case EXP_1_1600:
                representation = "1/1600";

                break;

            case EXP_1_1250:
                representation = "1/1250";

                break;

            case EXP_1_1000:
                representation = "1/1000";

                break;

            case EXP_1_800:
                representation = "1/800";

                break;

            case EXP_1_640:
                representation = "1/640";

                break;

            case EXP_1_500:
                representation = "1/500";

                break;

            case EXP_1_400:
                representation = "1/400";

                break;

            case EXP_1_320:
                representation = "1/320";

                break;

            case EXP_1_250:
                representation = "1/250";

                break;

            case EXP_1_200:
                representation = "1/200";

                break;

            case EXP_1_160:
                representation = "1/160";

                break;

            case EXP_1_125:
                representation = "1/125";

                break;

            case EXP_1_100:
                representation = "1/100";

                break;

            case EXP_1_80:
                representation = "1/80";

                break;

            case EXP_1_60:
                representation = "1/60";

                break;

            case EXP_1_50:
                representation = "1/50";

                break;

            case EXP_1_40:
                representation = "1/40";

                break;

            case EXP_1_30:
                representation = "1/30";

                break;

            case EXP_1_25:
                representation = "1/25";

                break;

            case EXP_1_20:
                representation = "1/20";

                break;

            case EXP_1_15:
                representation = "1/15";

                break;

            case EXP_1_13:
                representation = "1/13";

                break;

            case EXP_1_10:
                representation = "1/10";

                break;

            case EXP_1_8:
                representation = "1/8";

                break;

            case EXP_1_6:
                representation = "1/6";

                break;

            case EXP_1_5:
                representation = "1/5";

                break;

            case EXP_1_4:
                representation = "1/4";

                break;

            // From here on the text switches from a fraction to decimal seconds with the quote
            // suffix.
            case EXP_1_3:
                representation = "0.3\"";

                break;

            case EXP_2_5:
                representation = "0.4\"";

                break;

            case EXP_1_2:
                representation = "0.5\"";

                break;

            case EXP_2_3:
                representation = "0.6\"";

                break;

            case EXP_4_5:
                representation = "0.8\"";

                break;

            case EXP_1_1:
                representation = "1\"";

                break;

            case EXP_5_4:
                representation = "1.25\"";

                break;

            case EXP_3_2:
                representation = "1.5\"";

                break;

            case EXP_2_1:
                representation = "2\"";

                break;

            case EXP_5_2:
                representation = "2.5\"";

                break;

            case EXP_3_1:
                representation = "3\"";

                break;

            case EXP_4_1:
                representation = "4\"";

                break;

            case EXP_5_1:
                representation = "5\"";

                break;

            case EXP_6_1:
                representation = "6\"";

                break;

            case EXP_8_1:
                representation = "8\"";

                break;

            case EXP_10_1:
                representation = "10\"";

                break;

            case EXP_12_1:
                representation = "12\"";

                break;

            case EXP_15_1:
                representation = "15\"";

                break;

            case EXP_20_1:
                representation = "20\"";

                break;

            case EXP_25_1:
                representation = "25\"";

                break;

            case EXP_30_1:
                representation = "30\"";

                break;

            // Plain text, shown next to the shutter icon like the timed values.
            case AUTO:
                representation = "Auto";

                break;

            // Reached by any ExposureTime constant without a case above.
            default:
                throw new IllegalArgumentException("Invalid exposure time param: " + exposureTime);
        }

        return  representation;
    }

    /**
     * Each numeric ISO value prints as its number; the two highest steps print as Hi1 and Hi2
     * instead of their figures.
     */
    private static String getIsoRepresentation(Iso iso) {
        String representation;

        switch (iso) {
            case ISO_100:
                representation = "100";

                break;

            case ISO_125:
                representation = "125";

                break;

            case ISO_160:
                representation = "160";

                break;

            case ISO_200:
                representation = "200";

                break;

            case ISO_250:
                representation = "250";

                break;

            case ISO_320:
                representation = "320";

                break;

            case ISO_400:
                representation = "400";

                break;

            case ISO_500:
                representation = "500";

                break;

            case ISO_640:
                representation = "640";

                break;

            case ISO_800:
                representation = "800";

                break;

            case ISO_1000:
                representation = "1000";

                break;

            case ISO_1250:
                representation = "1250";

                break;

            case ISO_1600:
                representation = "1600";

                break;

            case ISO_2000:
                representation = "2000";

                break;

            case ISO_2500:
                representation = "2500";

                break;

            case ISO_3200:
                representation = "3200";

                break;

            case ISO_4000:
                representation = "4000";

                break;

            case ISO_5000:
                representation = "5000";

                break;

            case ISO_6400:
                representation = "6400";

                break;

            case ISO_8000:
                representation = "8000";

                break;

            case ISO_10000:
                representation = "10000";

                break;

            case ISO_12800:
                representation = "12800";

                break;

            // The top two steps switch to Hi labels rather than numbers.
            case ISO_25600:
                representation = "Hi1";

                break;

            case ISO_51200:
                representation = "Hi2";

                break;

            case AUTO:
                representation = "Auto";

                break;

            // Reached by any Iso constant without a case above.
            default:
                throw new IllegalArgumentException("Invalid iso param: " + iso);
        }

        return  representation;
    }

    /**
     * Returns a drawable resource id rather than text; the caller wraps it in an icon-only
     * Representation.
     */
    private static int getMeteringRepresentation(Metering metering) {
        int representation;

        switch (metering) {
            case CENTER:
                representation = R.drawable.ic_center;

                break;

            case MULTI:
                representation = R.drawable.ic_multi;

                break;

            case SPOT:
                representation = R.drawable.ic_spot;

                break;

            default:
                throw new IllegalArgumentException("Invalid metering param: " + metering);
        }

        return  representation;
    }

    /**
     * Same three modes as getMeteringRepresentation but mapped to the shady drawables; any other
     * mode throws as there.
     */
    private static int getShadyMeteringRepresentation(Metering metering) {
        int representation;

        switch (metering) {
            case CENTER:
                representation = R.drawable.ic_center_shady;

                break;

            case MULTI:
                representation = R.drawable.ic_multi_shady;

                break;

            case SPOT:
                representation = R.drawable.ic_spot_shady;

                break;

            default:
                throw new IllegalArgumentException("Invalid shady metering param: " + metering);
        }

        return  representation;
    }

    /**
     * MANUAL and HYPERFOCAL share the MF label, so the two render identically and compare equal.
     */
    private static String getStillFocusModeRepresentation(FocusMode focusMode) {
        String representation;

        switch (focusMode) {
            case SINGLE:
                representation = "AF-S";

                break;

            case CONTINUOUS:
                representation = "AF-C";

                break;

            case ON_DEMAND:
                representation = "AF-OD";

                break;

            case MANUAL:
            case HYPERFOCAL:
                representation = "MF";

                break;

            default:
                throw new IllegalArgumentException("Invalid still focus mode param: " + focusMode);
        }

        return  representation;
    }

    /**
     * Accepts fewer modes than the still lookup: SINGLE and ON_DEMAND, which the still lookup
     * labels, fall to the default here and throw.
     */
    private static String getVideoFocusModeRepresentation(FocusMode focusMode) {
        String representation;

        switch (focusMode) {
            case CONTINUOUS:
                representation = "AF";

                break;

            case MANUAL:
            case HYPERFOCAL:
                representation = "MF";

                break;

            default:
                throw new IllegalArgumentException("Invalid video focus mode param: " + focusMode);
        }

        return  representation;
    }

    /**
     * Has no AUTO case; both callers check AUTO first and show AWB text, so AUTO reaching this
     * method throws.
     */
    private static int getWhiteBalanceModeRepresentation(WhiteBalanceMode whiteBalanceMode) {
        int representation;

        switch (whiteBalanceMode) {
            case CLOUDY:
                representation = R.drawable.ic_cloudy;

                break;

            case FLUORESCENT:
                representation = R.drawable.ic_fluorescent;

                break;

            case INCANDESCENT:
                representation = R.drawable.ic_incandescent;

                break;

            case SHADE:
                representation = R.drawable.ic_shade;

                break;

            case SUNNY:
                representation = R.drawable.ic_sunny;

                break;

            default:
                throw new IllegalArgumentException("Invalid white balance param: " + whiteBalanceMode);
        }

        return  representation;
    }

    /**
     * Mirrors getWhiteBalanceModeRepresentation with the shady drawables, and likewise has no AUTO
     * case because its caller handles AUTO first.
     */
    private static int getShadyWhiteBalanceModeRepresentation(WhiteBalanceMode whiteBalanceMode) {
        int representation;

        switch (whiteBalanceMode) {
            case CLOUDY:
                representation = R.drawable.ic_cloudy_shady;

                break;

            case FLUORESCENT:
                representation = R.drawable.ic_fluorescent_shady;

                break;

            case INCANDESCENT:
                representation = R.drawable.ic_incandescent_shady;

                break;

            case SHADE:
                representation = R.drawable.ic_shade_shady;

                break;

            case SUNNY:
                representation = R.drawable.ic_sunny_shady;

                break;

            default:
                throw new IllegalArgumentException("Invalid shady white balance param: " + whiteBalanceMode);
        }

        return  representation;
    }
}
