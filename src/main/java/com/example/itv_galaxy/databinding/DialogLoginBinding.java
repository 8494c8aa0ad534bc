/*
 * Binds the inflated dialog_login layout to typed fields for its login button and its username and
 * password text fields, keeping the LinearLayout root private behind getRoot. Both inflate
 * overloads end in bind. bind looks up the three children in a fixed order and builds the binding
 * only when all of them are found.
 */
package com.example.itv_galaxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.itv_galaxy.R;

public final class DialogLoginBinding implements ViewBinding {
    public final Button btnLogin;
    public final EditText etPassword;
    public final EditText etUsername;
    private final LinearLayout rootView;

    private DialogLoginBinding(LinearLayout rootView, Button btnLogin, EditText etPassword, EditText etUsername) {
        this.rootView = rootView;
        this.btnLogin = btnLogin;
        this.etPassword = etPassword;
        this.etUsername = etUsername;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static DialogLoginBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static DialogLoginBinding inflate(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated detached and added to parent only when attachToParent is true,
        // which requires a non-null parent in that case.
        View inflatedView = layoutInflater.inflate(R.layout.dialog_login, parent, false);
        if (attachToParent) {
            parent.addView(inflatedView);
        }
        return bind(inflatedView);
    }

    public static DialogLoginBinding bind(View view) {
        // Lookups run button, then password, then username, and viewId is advanced before each
        // one. If et_password is missing, the message names et_password even when et_username is
        // missing too.
        int viewId = R.id.btnLogin;
        Button btnLogin = (Button) ViewBindings.findChildViewById(view, R.id.btnLogin);
        if (btnLogin != null) {
            viewId = R.id.et_password;
            EditText etPassword = (EditText) ViewBindings.findChildViewById(view, R.id.et_password);
            if (etPassword != null) {
                viewId = R.id.et_username;
                EditText etUsername = (EditText) ViewBindings.findChildViewById(view, R.id.et_username);
                if (etUsername != null) {
                    // The root is cast to LinearLayout only after all three children are found, so
                    // a missing child is reported before any cast failure.
                    return new DialogLoginBinding((LinearLayout) view, btnLogin, etPassword, etUsername);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }
}
