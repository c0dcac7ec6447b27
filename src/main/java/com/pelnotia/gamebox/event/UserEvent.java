/*
 * Event type based on EventMessage that adds no fields or methods.
 */
package com.pelnotia.gamebox.event;

import com.pelnotia.gamebox.base.common.EventMessage;

public class UserEvent extends EventMessage {
}
