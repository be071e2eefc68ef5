package com.belrazo.binder.ui.files.sign;

import android.app.Activity;
import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.vo.EntityVO;

import org.parceler.Parcels;

/**
 * Opens a signature file (extras "key_binder_id" and the Parceler-wrapped "BinderFileVO") for
 * signing: in the app's file viewer, where the signee signs its pages.
 */
public class SignatureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EntityVO vo = Parcels.unwrap(getIntent().getParcelableExtra("BinderFileVO"));
        if (vo != null) {
            SignatureFile file = new SignatureFile();
            file.setObjectId(vo.getObjectId());
            file.setId(vo.getItemId());
            ContainerIds.openFile(this, new BinderInfo(getIntent().getStringExtra("key_binder_id")), file, false);
        }
        finish();
    }
}
