/*
 * Places two users of one account on the simulated scale: the account's own user through log-in,
 * and a child profile added on the server and then sent with BleUtils. ClientBleFactory is then
 * asked to read all weight users back. The names are taken by reflection from the private
 * userSummaries list inside the factory's weightManager, and must come out in exactly this order.
 */
package com.dormetia.odm.kissfit.logic.ble2;

import static org.junit.Assert.assertEquals;

import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.bean.UserSummaryBean;
import com.dormetia.odm.kissfit.logic.ble.ClientBleFactory;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;
import com.fenvatia.blesdk.bluetooh.BleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AllWeightInfoManagerTest {

    @Test
    public void allUsersAreReadFromTheScaleWithTheirNames() throws Exception {
        ScaleRig rig = new ScaleRig();
        // The child is created on the server before log-in, and its id is taken from the userinfo
        // object of the reply.
        int kid = rig.post("child/android/add.d", "accessToken", rig.token, "realName", "Kid", "sex", "1", "relevanceName", "3",
                "height", "120", "birthday", "20150101", "heightUnit", "1", "unit", "1").getJSONObject("userinfo").getIntValue("userId");
        rig.logIn();
        // The account's own user must be current on the scale before the child's profile is sent.
        ScaleRig.idleUntil("Ann on the scale", () -> rig.scale.currentUserId() == rig.userId);
        // The child's scale profile is built from the local user that UserQuery selector 1 finds
        // by the child's id.
        BleUtils.setCurrentUserByBle(rig.app, null, true, new UserQuery(1, new Object[]{kid}).queryOne(UserBase.class).getBleUserbase());
        ScaleRig.idleUntil("Kid on the scale", () -> rig.scale.users().size() == 2);

        boolean[] read = {false};
        // The callback flips read[0], and the array gives the lambda a slot it can change.
        ClientBleFactory.getInstance().clearAllWeightUser(() -> read[0] = true);
        ScaleRig.idleUntil("users read", () -> read[0]);
        // Two nested reflective reads reach state with no public getter, so renaming either field
        // breaks this line at run time, not at compile time.
        List<UserSummaryBean> users = ReflectionHelpers.getField(ReflectionHelpers.getField(ClientBleFactory.getInstance(), "weightManager"), "userSummaries");
        assertEquals(Arrays.asList("Ann", "Kid"), users.stream().map(UserSummaryBean::getRealName).collect(Collectors.toList()));
    }
}
