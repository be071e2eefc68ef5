/*
 * Sets a calling-code label beside a phone-type text field and keeps the selected region that
 * every parse uses. Each read (validity, E.164, international form, watcher callback) parses the
 * current text again against that region, and nothing parsed is cached. Tapping the code opens a
 * country list dialog, which needs a fragment manager set first; a pick changes the region and the
 * label. Loading a stored E.164 number also switches the region to that number's own country.
 */
package com.belrazo.mepsdk.widget.country;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.TextChangeWatcher;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A phone number field: the country calling code (tap to pick the country) and the number. It
 * parses what is typed with libphonenumber and hands out the number in E.164 and international
 * form.
 */
public class EditPhoneNumberView extends LinearLayout {

    /**
     * Receives the parsed number after each edit, or null when the text is empty or does not
     * parse.
     */
    public interface PhoneNumberWatcher {
        void onPhoneNumberChanged(Phonenumber.PhoneNumber phoneNumber);
    }

    /**
     * One shared libphonenumber instance, used by both the view and the picker dialog.
     */
    private static final PhoneNumberUtil UTIL = PhoneNumberUtil.getInstance();

    private final TextView codeView;
    private final EditText numberInput;
    /**
     * The default country used by the parser when the typed text has no leading plus.
     */
    private String region;
    /**
     * Stays null until setFragmentManager is called, and until then a tap on the code does
     * nothing.
     */
    private FragmentManager fragmentManager;
    private PhoneNumberWatcher watcher;

    public EditPhoneNumberView(Context context) {
        this(context, null);
    }

    public EditPhoneNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        codeView = new TextView(context);
        codeView.setPadding(0, 0, 24, 0);
        addView(codeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        numberInput = new EditText(context);
        numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
        numberInput.setHint(R.string.Phone_Number);
        addView(numberInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // getCountryCodeForRegion returns 0 for a region libphonenumber does not know, so the
        // locale's country is kept only when it has a calling code; otherwise the field starts on
        // US.
        String country = Locale.getDefault().getCountry();
        setRegion(UTIL.getCountryCodeForRegion(country) > 0 ? country : "US");
        codeView.setOnClickListener(v -> pickCountry());
        // Only afterTextChanged is needed, so the base class supplies the empty callbacks; the
        // watcher field is read on each edit, so it can be set after construction.
        numberInput.addTextChangedListener(new TextChangeWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (watcher != null) {
                    watcher.onPhoneNumberChanged(parse());
                }
            }
        });
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setPhoneNumberWatcher(PhoneNumberWatcher watcher) {
        this.watcher = watcher;
    }

    /** The typed number, or null when it does not parse. */
    private Phonenumber.PhoneNumber parse() {
        // The text is trimmed, so input made only of whitespace counts as empty and gives null.
        String text = numberInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // A parse failure becomes null, so callers only have to check for null.
            return UTIL.parse(text, region);
        } catch (NumberParseException e) {
            return null;
        }
    }

    public boolean isValidNumber() {
        Phonenumber.PhoneNumber number = parse();
        // A number can parse yet be invalid, for example with too few digits for its country, so
        // both checks are needed.
        return number != null && UTIL.isValidNumber(number);
    }

    /** The number as +15551234567; null when nothing parses. */
    public String getE164Number() {
        Phonenumber.PhoneNumber number = parse();
        return number == null ? null : UTIL.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    /** The number as +1 555-123-4567; null when nothing parses. */
    public String getInternationalNumber() {
        Phonenumber.PhoneNumber number = parse();
        return number == null ? null : UTIL.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /** Fills in a stored +E.164 number: its country and its national digits. */
    public void setE164PhoneNumber(String e164) {
        try {
            // The current region only matters when the string lacks a leading plus; a proper E.164
            // string carries its own calling code.
            Phonenumber.PhoneNumber number = UTIL.parse(e164, region);
            String numberRegion = UTIL.getRegionCodeForNumber(number);
            // getRegionCodeForNumber can return null when no single region matches the number, and
            // the main region for the calling code is used instead.
            setRegion(numberRegion != null ? numberRegion : UTIL.getRegionCodeForCountryCode(number.getCountryCode()));
            // Only the national significant digits go into the field, because the label now shows
            // the calling code: for +15551234567 the label reads +1 and the field 5551234567.
            numberInput.setText(UTIL.getNationalSignificantNumber(number));
        } catch (NumberParseException e) {
            // Input that does not parse is shown as given, so it can still be seen and edited.
            numberInput.setText(e164);
        }
    }

    public void clearNumber() {
        numberInput.setText("");
    }

    private void setRegion(String region) {
        this.region = region;
        // The label is the region's calling code after a plus, so GB gives +44.
        codeView.setText("+" + UTIL.getCountryCodeForRegion(region));
    }

    private void pickCountry() {
        if (fragmentManager == null) {
            return;
        }
        CountryPicker picker = new CountryPicker();
        // The picker writes the chosen region back through this reference.
        picker.target = this;
        picker.show(fragmentManager, "country_picker");
    }

    /** The list of countries with their calling codes; a pick sets the field's country. */
    public static class CountryPicker extends DialogFragment {
        EditPhoneNumberView target;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Regions are sorted by their codes, so the rows appear in code order rather than by
            // display name, and regions.get(which) maps a tapped row back to its code.
            List<String> regions = new ArrayList<>(UTIL.getSupportedRegions());
            Collections.sort(regions);
            String[] labels = new String[regions.size()];
            for (int i = 0; i < labels.length; i++) {
                String r = regions.get(i);
                // Each row shows the region's country name in the default locale and its calling
                // code, such as "France +33" in English.
                labels[i] = new Locale("", r).getDisplayCountry() + " +" + UTIL.getCountryCodeForRegion(r);
            }
            return new AlertDialog.Builder(getActivity()).setItems(labels, (d, which) -> {
                // A pick only changes the region and label; the typed text stays and is parsed
                // against the new region on the next read, and the watcher is not called here.
                if (target != null) {
                    target.setRegion(regions.get(which));
                }
            }).create();
        }
    }
}
