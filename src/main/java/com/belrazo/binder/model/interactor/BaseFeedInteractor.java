package com.belrazo.binder.model.interactor;
