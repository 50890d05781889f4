/*
 * Reads and writes app settings as strings in the map of a supplied Data object. It uses Options
 * names as keys and, for most setters, as values; for example, setSound(Options.ON) stores "ON"
 * under "SOUND". Getters return the raw string, so callers compare it with Options names. Some
 * setters return this for chaining and others return nothing. setTime alone takes a free string.
 */
package com.oblerio.whereismycar.model;

public class DataCollectorSettings {
    /**
     * Every accessor dereferences this without a check, so the constructor must receive a non-null
     * Data.
     */
    private Data data;

    public String getStartedOnce() {
        return data.getHashMapSettings().get(Options.STARTEDONCE.name());
    }

    public void setStartedOnce(Options startedOnce) {
        data.getHashMapSettings().put(Options.STARTEDONCE.name(), startedOnce.name());
    }

    public DataCollectorSettings(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public String getSound() {
        return data.getHashMapSettings().get(Options.SOUND.name());
    }

    public DataCollectorSettings setSound(Options options) {
        data.getHashMapSettings().put(Options.SOUND.name(), options.name());
        return this;
    }

    public String getTimer() {
        return data.getHashMapSettings().get(Options.TIMER.name());
    }

    public DataCollectorSettings setTimer(Options options) {
        data.getHashMapSettings().put(Options.TIMER.name(), options.name());
        return this;
    }

    /**
     * TIME is the same key that DataCollector writes, so the two classes share it when they use
     * the same Data.
     */
    public String getTime() {
        return data.getHashMapSettings().get(Options.TIME.name());
    }

    public DataCollectorSettings setTime(String time) {
        data.getHashMapSettings().put(Options.TIME.name(), time);
        return this;
    }

    public String getMapType() {
        return data.getHashMapSettings().get(Options.MAP_TYPE.name());
    }

    public DataCollectorSettings setMapType(Options mapType) {
        data.getHashMapSettings().put(Options.MAP_TYPE.name(), mapType.name());
        return this;
    }

    public String getBluetoothSettings() {
        return data.getHashMapSettings().get(Options.BLUETOOTH_SETTING.name());
    }

    public void setBluetoothSetting(Options bluetoothSetting) {
        data.getHashMapSettings().put(Options.BLUETOOTH_SETTING.name(), bluetoothSetting.name());
    }

    public String getLogSettings(){
        return data.getHashMapSettings().get(Options.LOG_SETTING.name());
    }

    public DataCollectorSettings setLogSetting(Options logSetting) {
        data.getHashMapSettings().put(Options.LOG_SETTING.name() , logSetting.name());
        return this;
    }
}
