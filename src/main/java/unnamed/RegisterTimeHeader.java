/*
 * Copies the stored bd_did, install_id and ssid from the shared preferences into a JSON header and
 * adds a register_time value, clearing the stored time when the identifier check fails.
 */
package unnamed;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增注册时间字段
 */
public class RegisterTimeHeader extends HeaderParamBase {
    public final ConfigStore store;

    public RegisterTimeHeader(ConfigStore store, Utils utils) {
        super(true, false, false);
        this.store = store;
    }

    @Override
    public boolean fillDeviceIds(JSONObject header) throws JSONException {

        SharedPreferences sp = store.preferences;
        String didStr = sp.getString("bd_did", null);
        Utils.putString(header, "bd_did", didStr);
        String iid = sp.getString("install_id", null);
        String ssid = sp.getString("ssid", null);
        Utils.putString(header, "install_id", iid);
        Utils.putString(header, "ssid", ssid);
        long tt = 0L;
        long regAt = sp.getLong("register_time", tt);
        // tt is both the default and the comparison value 0. If the check on iid and didStr
        // passes, or the stored time is already 0, the stored time is sent; otherwise the
        // preference is reset to 0 and 0 is sent, e.g. stored 5000 with a failing iid check gives
        // register_time 0.
        if (Utils.isValid(iid) && (Utils.isValid(null) || Utils.isValid(didStr)) || regAt == tt) {
            tt = regAt;
        } else {
            sp.edit().putLong("register_time", 0L).apply();
        }

        header.put("register_time", tt);
        return true;
    }

}
