/*
 * Lets the user draw a signature or initials on a pad, or pick one of four fonts to render a name
 * as text, then hands the resulting image file path back to the host activity as its result.
 * Arguments choose the mode (initials or signature, anonymous or not), a font to preselect and a
 * temporary image to show first. The presenter's attachView calls back into showSignature to load
 * the current image. On save, saveSignature either writes a new file, returns the existing path
 * unchanged, or deletes the current one. Anonymous edits are kept only in the shared
 * AnnotationColors singleton, while the others go through the presenter.
 */
package com.belrazo.binder.ui.pageview.signature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.belrazo.binder.common.base.BaseMvpFragment;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.annotation.model.AnnotationColors;
import com.belrazo.binder.ui.annotation.pageview.tool.shape.signature.SignatureStore;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.mepsdk.R;

import java.io.File;

public class SignatureDialogFragment extends BaseMvpFragment<SignaturePresenter> implements SignatureView, View.OnClickListener {
    private final static String TAG = SignatureDialogFragment.class.getSimpleName();

    private SignaturePad signaturePad;
    private SignatureStore signatureStore;
    private View rootView;
    /**
     * Current text-rendered bitmap; it is recycled before each new render, so only one is held at
     * a time.
     */
    private Bitmap signatureBitmap;

    /**
     * Image passed in the arguments; it is read only on first creation, so after the fragment is
     * recreated this stays null and showSignature falls back to the presenter's path.
     */
    private Uri tempSignatureUri;
    private TextView fontOptionOne;
    private TextView fontOptionTwo;
    private TextView fontOptionThree;
    private TextView fontOptionFour;
    /**
     * Font resource id to preselect; restoreSelectedFont compares it against the font ids stored
     * as view tags.
     */
    private int selectedFontId;

    /**
     * Path last shown in the non-anonymous signature case; save returns it when the pad is empty
     * and AnnotationColors holds no signature path.
     */
    private String lastSignature;

    private boolean isInitialEdit = false;
    private boolean isAnonymous;

    /**
     * Set by the clear button and never reset; it makes save treat an empty pad as a delete
     * instead of keeping the current image.
     */
    private boolean isCleared = false;

    /**
     * Disabling the pad keeps the user from drawing over the rendered text; the bitmap stays in
     * the field so the next render can recycle it.
     */
    private void renderSignatureText(String string, Typeface typeface) {
        if (signatureBitmap != null) {
            signatureBitmap.recycle();
            signatureBitmap = null;
        }

        signatureBitmap = SignatureStore.createTextBitmap(string, typeface);
        signaturePad.setEnabled(false);
        signaturePad.setSignatureBitmap(signatureBitmap);
    }

    /**
     * Prefers a non-empty full_name argument, then the session's full name, then the current
     * user's display name; the session is queried even when the argument wins.
     */
    private String getDefaultName() {
        String name = SessionManager.getInstance().getFullName();
        if (TextUtils.isEmpty(name)) {
            name = DisplayNames.getName(SessionManager.getInstance().getCurrentUser());
        }
        if (getArguments() == null) {
            return name;
        }

        String fullName = getArguments().getString("full_name");
        if (TextUtils.isEmpty(fullName)) {
            return name;
        }
        return fullName;
    }

    private int getLastFontId() {
        if (getArguments() == null) {
            return 0;
        }
        return getArguments().getInt("last_font_id", 0);
    }

    private Uri getTempSignatureUri() {
        if (getArguments() == null) {
            return null;
        }
        return (Uri) getArguments().getParcelable("temp_text_signature_uri");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags are only ever switched on here; isAnonymous also marks the shared
        // AnnotationColors singleton, which the presenter and save later read.
        if (getArguments() != null) {
            boolean isInitialEdit = getArguments().getBoolean("KEY_IS_INITIAL_EDIT", false);
            if (isInitialEdit) {
                this.isInitialEdit = true;
            }
        }

        if (getArguments() != null) {
            boolean isAnonymous = getArguments().getBoolean("isAnonymous", false);
            if (isAnonymous) {
                this.isAnonymous = true;
                AnnotationColors.getInstance().setAnonymous(true);
            }
        }

        // Only on first creation; see tempSignatureUri.
        if (savedInstanceState == null) {
            tempSignatureUri = getTempSignatureUri();
        }

        selectedFontId = getLastFontId();

        // The store is created in initials or signature mode and later supplies the saved file's
        // path.
        signatureStore = new SignatureStore(AppContext.getAppContext(), isInitialEdit);

        // initialize must run before attachView in onViewCreated, since attachView reads the
        // interactor and the mode that initialize sets.
        presenter = new SignaturePresenterImpl();
        presenter.initialize(isInitialEdit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_signature, container, false);

        rootView.findViewById(R.id.btn_clear).setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_save).setOnClickListener(this);

        signaturePad = (SignaturePad) rootView.findViewById(R.id.signature_pad);
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
            }

            @Override
            public void onClear() {
            }
        });

        String defaultName = getDefaultName();

        fontOptionOne = (TextView) rootView.findViewById(R.id.style0);
        // Each option tags itself with its font resource id, keyed by its own view id;
        // restoreSelectedFont and putSelectedFontExtra read these tags back.
        fontOptionOne.setTag(R.id.style0, R.font.vibur_regular);
        fontOptionOne.setTypeface(ResourcesCompat.getFont(getContext(), R.font.vibur_regular));
        fontOptionOne.setOnClickListener(this);
        // With no name found, the option keeps the layout's text, and that text is what gets
        // rendered when the option is tapped.
        if (!TextUtils.isEmpty(defaultName)) {
            fontOptionOne.setText(defaultName);
        }

        fontOptionTwo = (TextView) rootView.findViewById(R.id.style1);
        fontOptionTwo.setTag(R.id.style1, R.font.grandhotel_regular);
        fontOptionTwo.setTypeface(ResourcesCompat.getFont(getContext(), R.font.grandhotel_regular));
        fontOptionTwo.setOnClickListener(this);
        if (!TextUtils.isEmpty(defaultName)) {
            fontOptionTwo.setText(defaultName);
        }

        fontOptionThree = (TextView) rootView.findViewById(R.id.style2);
        fontOptionThree.setTag(R.id.style2, R.font.cookie_regular);
        fontOptionThree.setTypeface(ResourcesCompat.getFont(getContext(), R.font.cookie_regular));
        fontOptionThree.setOnClickListener(this);
        if (!TextUtils.isEmpty(defaultName)) {
            fontOptionThree.setText(defaultName);
        }

        fontOptionFour = (TextView) rootView.findViewById(R.id.style3);
        fontOptionFour.setTag(R.id.style3, R.font.delius_regular);
        fontOptionFour.setTypeface(ResourcesCompat.getFont(getContext(), R.font.delius_regular));
        fontOptionFour.setOnClickListener(this);
        if (!TextUtils.isEmpty(defaultName)) {
            fontOptionFour.setText(defaultName);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both steps need the views from onCreateView. presenter.attachView ends by calling
        // showSignature on this fragment.
        restoreSelectedFont();
        presenter.attachView(this);
    }

    private void restoreSelectedFont() {
        // Unboxes each tag and compares it with selectedFontId; for example, the default 0 matches
        // no font id, so selectFontOption(-1) leaves every option deselected.
        if ((Integer) fontOptionOne.getTag(R.id.style0) == selectedFontId) {
            selectFontOption(R.id.style0);
        } else if ((Integer) fontOptionTwo.getTag(R.id.style1) == selectedFontId) {
            selectFontOption(R.id.style1);
        } else if ((Integer) fontOptionThree.getTag(R.id.style2) == selectedFontId) {
            selectFontOption(R.id.style2);
        } else if ((Integer) fontOptionFour.getTag(R.id.style3) == selectedFontId) {
            selectFontOption(R.id.style3);
        } else {
            selectFontOption(-1);
        }
    }

    private boolean isFontSelected() {
        return fontOptionOne.isSelected() ||
                fontOptionTwo.isSelected() ||
                fontOptionThree.isSelected() ||
                fontOptionFour.isSelected();
    }

    private void putSelectedFontExtra(Intent intent) {
        if (fontOptionOne.isSelected()) {
            intent.putExtra("font_id", (Integer) fontOptionOne.getTag(R.id.style0));
        } else if (fontOptionTwo.isSelected()) {
            intent.putExtra("font_id", (Integer) fontOptionTwo.getTag(R.id.style1));
        } else if (fontOptionThree.isSelected()) {
            intent.putExtra("font_id", (Integer) fontOptionThree.getTag(R.id.style2));
        } else if (fontOptionFour.isSelected()) {
            intent.putExtra("font_id", (Integer) fontOptionFour.getTag(R.id.style3));
        }
    }

    /**
     * Selects only the option whose id matches; any other id, such as -1, deselects all four.
     */
    private void selectFontOption(int styleId) {
        fontOptionOne.setSelected(styleId == R.id.style0);
        fontOptionTwo.setSelected(styleId == R.id.style1);
        fontOptionThree.setSelected(styleId == R.id.style2);
        fontOptionFour.setSelected(styleId == R.id.style3);
    }

    /**
     * The pad is disabled even when the path is empty, so a loaded image cannot be drawn on until
     * clear re-enables the pad.
     */
    private void loadSignatureImage(String path) {
        signaturePad.setEnabled(false);
        if (!TextUtils.isEmpty(path)) {
            signaturePad.setSignatureBitmap(BitmapFactory.decodeFile(path));
        }
    }

    @Override
    public void showSignature(String path) {
        // A temporary image from the arguments wins over the presenter's path. In anonymous mode,
        // emptiness is judged by the AnnotationColors signature path, but the passed path is what
        // gets loaded. Only the non-anonymous branch records lastSignature.
        if (tempSignatureUri != null) {
            loadSignatureImage(tempSignatureUri.getPath());
        } else if (isAnonymous) {
            if (TextUtils.isEmpty(AnnotationColors.getInstance().getSignaturePath())) {
                showEmptySignature();
            } else {
                loadSignatureImage(path);
            }
        } else {
            if (TextUtils.isEmpty(path)) {
                showEmptySignature();
            } else {
                lastSignature = path;
                loadSignatureImage(path);
            }
        }
    }

    private void showEmptySignature() {
    }

    /**
     * Finishing the host activity delivers any result set just before.
     */
    protected void dismiss() {
        getHostActivity().finish();
    }

    protected void saveSignature() {
        // A drawn or rendered signature is written to a new file first, taken from the pad's
        // transparent bitmap.
        if (!signaturePad.isEmpty()) {
            signatureStore.saveBitmap(signaturePad.getTransparentSignatureBitmap());

            String path = signatureStore.getFilePath();
            if (!TextUtils.isEmpty(path)) {
                File signatureFile = new File(path);
                // If the store gave no path or no file exists, no result is set, but the dialog
                // still closes below.
                if (signatureFile.isFile() && signatureFile.exists()) {
                    // Initials check the singleton's anonymous flag, while signatures check this
                    // fragment's flag. Anonymous paths stay local in AnnotationColors; the others
                    // go to the presenter, and the dialog does not wait for that call.
                    if (isInitialEdit) {
                        if (AnnotationColors.getInstance().isAnonymous()) {
                            AnnotationColors.getInstance().setInitialsPath(path);
                        } else {
                            presenter.updateInitials(path);
                        }
                    } else {
                        if (isAnonymous) {
                            AnnotationColors.getInstance().setSignaturePath(path);
                        } else {
                            // Passes 10 when a font option is selected and 20 for a hand-drawn
                            // signature.
                            presenter.updateSignature(path, isFontSelected() ? 10 : 20);
                        }
                    }
                    // Save the signature file path.
                    Intent data = new Intent();
                    data.putExtra("KEY_SIGN_FILE_PATH", path);
                    // Adds font_id only when a font option is selected.
                    putSelectedFontExtra(data);
                    getHostActivity().setResult(Activity.RESULT_OK, data);
                }
            }
            dismiss();
        } else {
            Intent data = new Intent();
            // Empty pad with no clear means nothing changed, so the current path is returned as
            // is; for a signature that is the AnnotationColors path, or lastSignature when that
            // path is empty.
            if (!isCleared) {
                String path;
                if (isInitialEdit) {
                    path = AnnotationColors.getInstance().getInitialsPath();
                } else {
                    path = AnnotationColors.getInstance().getSignaturePath();
                    if (TextUtils.isEmpty(path)) {
                        path = lastSignature;
                    }
                }
                data.putExtra("KEY_SIGN_FILE_PATH", path);
                getHostActivity().setResult(Activity.RESULT_OK, data);
                dismiss();
                return;
            }
            // Empty pad after a clear removes the existing image and returns an empty path.
            if (isAnonymous) {
                if (isInitialEdit) {
                    AnnotationColors.getInstance().setInitialsPath(null);
                } else {
                    AnnotationColors.getInstance().setSignaturePath(null);
                }

                data.putExtra("KEY_SIGN_FILE_PATH", "");
                getHostActivity().setResult(Activity.RESULT_OK, data);
                dismiss();
            } else {
                // The local path is cleared and the dialog closed only after the delete succeeds;
                // on failure the presenter shows the error and the dialog stays open.
                Callback<Void> callback = new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (isInitialEdit) {
                            AnnotationColors.getInstance().setInitialsPath(null);
                        } else {
                            AnnotationColors.getInstance().setSignaturePath(null);
                        }

                        data.putExtra("KEY_SIGN_FILE_PATH", "");
                        getHostActivity().setResult(Activity.RESULT_OK, data);
                        dismiss();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }
                };
                if (isInitialEdit) {
                    presenter.deleteInitials(callback);
                } else {
                    presenter.deleteSignature(callback);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_save) {
            saveSignature();
        } else if (id == R.id.btn_clear) {
            // Clearing re-enables drawing and drops any font choice, so save will treat a
            // still-empty pad as a delete.
            isCleared = true;
            signaturePad.setEnabled(true);
            selectFontOption(-1);
            signaturePad.clear();
        } else if (id == R.id.style0) {
            selectFontOption(id);
            renderSignatureText(fontOptionOne.getText().toString(), fontOptionOne.getTypeface());
        } else if (id == R.id.style1) {
            selectFontOption(id);
            renderSignatureText(fontOptionTwo.getText().toString(), fontOptionTwo.getTypeface());
        } else if (id == R.id.style2) {
            selectFontOption(id);
            renderSignatureText(fontOptionThree.getText().toString(), fontOptionThree.getTypeface());
        } else if (id == R.id.style3) {
            selectFontOption(id);
            renderSignatureText(fontOptionFour.getText().toString(), fontOptionFour.getTypeface());
        }
    }
}
