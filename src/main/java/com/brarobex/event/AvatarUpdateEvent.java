/*
 * Empty marker type; only its class carries meaning, no data fields.
 */
package com.brarobex.event;

public class AvatarUpdateEvent {
}
