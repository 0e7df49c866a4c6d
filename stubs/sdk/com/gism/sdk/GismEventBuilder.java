// Stand-in for the Gism (UC attribution) SDK's GismEventBuilder: builds named events with their
// fields; an event's toString() is "name field=value ...".
package com.gism.sdk;

import com.gism.sdk.event.IGismEvent;

public class GismEventBuilder {

    public static Builder onRegisterEvent() {
        return new Builder("register");
    }

    public static Builder onPayEvent() {
        return new Builder("pay");
    }

    public static Builder onRoleEVent() {
        return new Builder("role_create");
    }

    public static Builder onUpgradeEvent() {
        return new Builder("upgrade");
    }

    public static class Builder {
        private final StringBuilder text;

        Builder(String name) {
            text = new StringBuilder(name);
        }

        private Builder put(String field, Object value) {
            text.append(' ').append(field).append('=').append(value);
            return this;
        }

        public Builder isRegisterSuccess(boolean success) {
            return put("isRegisterSuccess", success);
        }

        public Builder registerType(String type) {
            return put("registerType", type);
        }

        public Builder isPaySuccess(boolean success) {
            return put("isPaySuccess", success);
        }

        public Builder payAmount(float amount) {
            return put("payAmount", amount);
        }

        public Builder level(int level) {
            return put("level", level);
        }

        public IGismEvent build() {
            final String event = text.toString();
            return new IGismEvent() {
                @Override
                public String toString() {
                    return event;
                }
            };
        }
    }
}
