package com.fenvoza.framework.ui.control;

/**
 * Stands in for the host's TreeAction; see ControlAction.
 */
public class TreeAction extends ControlAction {
}
