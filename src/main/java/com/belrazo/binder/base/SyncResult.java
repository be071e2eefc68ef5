package com.belrazo.binder.base;

import com.belrazo.binder.model.entity.Actor;

import java.util.ArrayList;
import java.util.List;

/** What a sync brought: the teams that the binder now has. */
public class SyncResult {
    public final List<Actor> teams = new ArrayList<>();
}
