/*
 * Base for EventBus messages carrying an int code and two untyped payloads; the setters return
 * this for chaining, and post sends the message to the default EventBus.
 */
package com.pelnotia.gamebox.base.common;

import org.greenrobot.eventbus.EventBus;

public abstract class EventMessage {
    public int what;
    public Object obj;
    public Object arg;

    public <T> T getObj() {
        return (T) obj;
    }

    public void post() {
        EventBus.getDefault().post(this);
    }

    public EventMessage setWhat(int what) {
        this.what = what;
        return this;
    }

    public EventMessage setObj(Object obj) {
        this.obj = obj;
        return this;
    }

    public EventMessage setArg(Object arg) {
        this.arg = arg;
        return this;
    }
}
