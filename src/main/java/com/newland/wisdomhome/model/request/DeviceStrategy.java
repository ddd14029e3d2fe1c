/*
 * Mutable body used both ways: the caller fills it through setters before a save and reads id,
 * execCondition, execScript and strategyScript back after a get. deviceTypeCode and posCode have
 * setters only, so code outside this package can write them but never read them. execScript and
 * strategyScript are independent, and either may be null.
 */
package com.newland.wisdomhome.model.request;

import java.util.Map;

/**
 * A device's strategy, sent to strategy/save and returned by strategy/get. id is null until the
 * server has stored one; execCondition is "1" or "0"; execScript holds "value" (lamp ids) or
 * "random" (a lamp count).
 */
public class DeviceStrategy {

    String id;
    String deviceTypeCode;
    String posCode;
    String execCondition;
    /**
     * The setter keeps the caller's map itself, so later changes to that map show up in this
     * object.
     */
    Map<String, String> execScript;
    /**
     * Null until it is set or supplied by the answer.
     */
    StrategyScript strategyScript;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDeviceTypeCode(String deviceTypeCode) {
        this.deviceTypeCode = deviceTypeCode;
    }

    public void setPosCode(String posCode) {
        this.posCode = posCode;
    }

    public String getExecCondition() {
        return execCondition;
    }

    public void setExecCondition(String execCondition) {
        this.execCondition = execCondition;
    }

    public Map<String, String> getExecScript() {
        return execScript;
    }

    public void setExecScript(Map<String, String> execScript) {
        this.execScript = execScript;
    }

    public StrategyScript getStrategyScript() {
        return strategyScript;
    }

    public void setStrategyScript(StrategyScript strategyScript) {
        this.strategyScript = strategyScript;
    }

    /**
     * Three strings with getters and setters; nothing here checks or converts their contents.
     */
    public static class StrategyScript {
        String value;
        String timePeriod;
        String bodySwitch;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getTimePeriod() {
            return timePeriod;
        }

        public void setTimePeriod(String timePeriod) {
            this.timePeriod = timePeriod;
        }

        public String getBodySwitch() {
            return bodySwitch;
        }

        public void setBodySwitch(String bodySwitch) {
            this.bodySwitch = bodySwitch;
        }
    }
}
