package com.fenvoza.framework.ui.control;

/**
 * Stands in for the host's DataGridAction; see ControlAction.
 */
public class DataGridAction extends ControlAction {
}
