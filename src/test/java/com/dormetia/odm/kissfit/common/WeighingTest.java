/*
 * Checks weighing logic under Robolectric. One test parses a stored-record frame from the scale.
 * The other computes body values for a user passed in directly rather than a selected one.
 */
package com.dormetia.odm.kissfit.common;

import static org.junit.Assert.assertEquals;

import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightBle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WeighingTest {

    /** A record replayed from the scale's memory (flag 0x0a), for user 7: 60.00 kg, impedance 500. */
    @Test
    public void historyFrameIsRead() {
        // The frame is given as a hex string, together with a device name and a null third
        // argument.
        WeightBle bean = BleWeightUtil.getStabilityData("0011" + "0000" + "0a" + "5a000000" + "00000007" + "1770" + "01f4", "Scale", null);
        // The flag byte 0x0a is read back as 10.
        assertEquals(10, bean.getHistorydata());
        assertEquals(7, bean.getUserId());
        assertEquals(60.0f, bean.getWeight(), 0.001f);
    }

    /** A woman of 30 weighed while no one is selected: her visceral fat follows her sex and fat standard. */
    @Test
    public void visceralFatFollowsTheMeasuredUser() {
        // The user carries only sex, height and birthday; the measurement values live on the bean.
        UserBase mum = new UserBase();
        mum.setSex(UserBase.FEMALE);
        mum.setHeight(165);
        // A yyyyMMdd int thirty years back with month and day 0101, so her age is 30 on any day of
        // the test run.
        mum.setBirthday((Calendar.getInstance().get(Calendar.YEAR) - 30) * 10000 + 101);
        WeightBle bean = new WeightBle();
        // Weight, impedance and fat are set directly, and no frame is parsed.
        bean.setWeight(60);
        bean.setResistance(500);
        bean.setFat(30);
        bean.setScaleDevicesVer(30);
        bean.setCreateTime(new Date());

        // fat 30 under her healthy limit of 33: 9 - 3 / 1.8, rounded
        assertEquals(7, FormulaCalculator.fromWeightInfo(mum, bean, EnumFormulaFromType.FROM_OFFLINE).getVisfat());
    }
}
