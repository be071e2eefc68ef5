package com.belrazo.binder.model.entity;

/**
 * A folder that a desktop agent shares from its computer: item mId of the agent's user object.
 */
public class AgentFolder extends Folder {
}
