package com.fenvoza.framework.ui.control;

/**
 * Stands in for the host's DataListAction; see ControlAction.
 */
public class DataListAction extends ControlAction {
}
