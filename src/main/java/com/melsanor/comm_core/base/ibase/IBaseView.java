package com.melsanor.comm_core.base.ibase;

/** The view side of an MVP pair. */
public interface IBaseView {
}
