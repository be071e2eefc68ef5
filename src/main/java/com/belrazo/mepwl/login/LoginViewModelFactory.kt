/*
 * Builds LoginViewModel instances with a fresh login interactor from InteractorFactory and throws
 * a RuntimeException for any other requested class.
 */
package com.belrazo.mepwl.login

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import com.belrazo.binder.model.interactor.AuthInteractor
import com.belrazo.sdk.common.impl.InteractorFactory

class LoginViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(LoginViewModel::class.java)) {
            val loginInteractor: AuthInteractor = InteractorFactory.getInstance().makeLoginInteractor()
            // The cast holds because modelClass was checked to accept a LoginViewModel.
            return LoginViewModel(loginInteractor) as T
        } else {
            throw RuntimeException("unknown class " + modelClass.name)
        }
    }
}
