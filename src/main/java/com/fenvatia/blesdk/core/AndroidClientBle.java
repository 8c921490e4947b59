/*
 * Android implementation of the BLE client. It keeps one BluetoothGatt per device address, starts
 * connections, service discovery, reads, writes and notification changes, and turns the platform's
 * GATT callbacks into notify and requestProcessed calls on its base class. The request methods
 * only queue a BleRequest through addBleRequest. The worker in BleRequestQueue later calls the
 * matching direct method here (connect, discoverServices, characteristicNotification,
 * readCharacteristic or writeCharacteristic), whose boolean says whether the operation started.
 * The device's answer then arrives in gattCallback, keyed by address, and a successful connection
 * queues service discovery through the same queue.
 */
package com.fenvatia.blesdk.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.fenvatia.blesdk.bluetooh.BleByteUtils;
import com.dormetia.odm.kissfit.common.log.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressLint("NewApi")
public class AndroidClientBle extends AbstractClientBle {

    private static final String tag = AndroidClientBle.class.getSimpleName();

    private BluetoothAdapter bluetoothAdapter;

    private Context context;

    /**
     * Open GATT handles keyed by device address. connect puts an entry, disconnect removes and
     * closes it, and clear empties the map. Every per-device method looks its gatt up here and
     * gives up with false or null when none is stored.
     */
    private Map<String, BluetoothGatt> gattMap = new HashMap<String, BluetoothGatt>();

    /**
     * Legacy scan callback registered by startScan and removed by stopScan. Each advertisement is
     * forwarded to onScanResult with 0 as the last argument.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            onScanResult(device, rssi, scanRecord, 0);
        }
    };

    /**
     * Last gatt that reported STATE_CONNECTED, set only in onConnectionStateChange and read
     * through getConnectedGatt.
     */
    BluetoothGatt connectedGatt;

    /**
     * Shared by every gatt that connect opens, so each handler keys its report by
     * gatt.getDevice().getAddress(). A failed status on read, write, discovery or descriptor write
     * goes to requestProcessed with false, while success goes to the matching notify method.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            String address = gatt.getDevice().getAddress();
            AppLogger.debug("mira", "onCharacteristicChanged data smartscale smartscale .... ");
            // Notification and indication data is not tied to a queued request, so it goes
            // straight to notifyCharacteristicChanged with the characteristic UUID and value.
            notifyCharacteristicChanged(address, characteristic.getUuid().toString(),characteristic.getValue(), gatt.getDevice());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            String address = gatt.getDevice().getAddress();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                requestProcessed(address,RequestType.READ_CHARACTERISTIC, false);
            } else {
                AppLogger.info("mira","tttt:onCharacteristicRead data " + characteristic.getStringValue(0) + " alldate:" + BleByteUtils.byteToStr(characteristic.getValue()));

                notifyCharacteristicRead(gatt.getDevice().getAddress(), characteristic.getUuid().toString(), status, characteristic.getValue(), gatt.getDevice());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String address = gatt.getDevice().getAddress();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                requestProcessed(address, RequestType.WRITE_CHARACTERISTIC, false);
            } else {
                notifyCharacteristicWrite(gatt.getDevice().getAddress(), characteristic.getUuid().toString(), status, gatt.getDevice());
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            AppLogger.debug("AndroidBle", "onConnectionStateChange " + address + " status " + status + " newState " + newState);
            // Status 133 gets its own branch. The disconnect is wrapped in try/catch so that a
            // thrown exception still lets notifyDisconnected run, and listeners receive 133 as the
            // reason.
            if(status == 133) {
                try {
                    disconnect(address);
                    AppLogger.error("mira", "onConnectionStateChange state 133");
                } catch (Exception e) {
                    AppLogger.debug("AndroidBle", e.getMessage());
                }
                notifyDisconnected(gatt.getDevice(), 133);
            } else if (status != BluetoothGatt.GATT_SUCCESS) {
                disconnect(address);
                notifyDisconnected(gatt.getDevice(), status);
                AppLogger.error("mira", "onConnectionStateChange status != BluetoothGatt.GATT_SUCCESS status:" + status);
            } else {
                // On success with STATE_CONNECTED the gatt is remembered and reported. Service
                // discovery is queued rather than called here, so it waits its turn behind
                // requests already in the queue.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    connectedGatt = gatt;
                    notifyConnected(gatt.getDevice());
                    AppLogger.debug("mira", "onConnectionStateChange CONNECTED");
                    BleRequest request = new BleRequest(RequestType.DISCOVER_SERVICE, address);
                    addBleRequest(request);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    AppLogger.error("mira", "onConnectionStateChange DISCONNECTED");
                    disconnect(address);
                    notifyDisconnected(gatt.getDevice(), newState);
                    AppLogger.debug("AndroidBle", "onConnectionStateChange devices dissconn! !");
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            String address = gatt.getDevice().getAddress();
            // The descriptor does not say which kind of write this was, so the current request's
            // type picks the notify method. Descriptor writes that arrive under any other request
            // type are ignored.
            BleRequest request = getCurrentRequest();
            AppLogger.error("AndroidBle", "onDescriptorWrite  >>>  " + status);
            if (request.requestType == RequestType.CHARACTERISTIC_NOTIFICATION ||
                    request.requestType == RequestType.CHARACTERISTIC_INDICATION ||
                    request.requestType == RequestType.CHARACTERISTIC_STOP_NOTIFICATION) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    requestProcessed(address, RequestType.CHARACTERISTIC_NOTIFICATION, false);
                } else {
                    // Example: a CHARACTERISTIC_STOP_NOTIFICATION request that succeeds reaches
                    // the last branch and reports notification state false.
                    if (request.requestType == RequestType.CHARACTERISTIC_NOTIFICATION) {
                        notifyNotificationChanged(address, descriptor.getCharacteristic().getUuid().toString(), true, status);
                    } else if (request.requestType == RequestType.CHARACTERISTIC_INDICATION) {
                        notifyIndicationChanged(address, descriptor.getCharacteristic().getUuid().toString(), status);
                    } else {
                        notifyNotificationChanged(address,  descriptor.getCharacteristic().getUuid().toString(), false, status);
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String address = gatt.getDevice().getAddress();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                requestProcessed(address,RequestType.DISCOVER_SERVICE, false);
            } else {
                // Discovered services stay cached in the gatt, where getService and getServices
                // read them.
                notifyServicesDiscovered(gatt.getDevice());
                AppLogger.debug("mira", "onServicesDiscovered status:" + status + " : " + tag);
            }
        }

    };

    public AndroidClientBle(Context context, BluetoothAdapter bluetoothAdapter) {
        super(context);
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
    }

    @Override
    public boolean adapterEnabled() {
        // Returns false when no adapter was supplied at construction.
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }

    /**
     * Whether to enable or disable, and which value to write, come from the current request's
     * type, not from a parameter. The method returns true only when the local enable, the
     * descriptor setValue and writeDescriptor all succeed. It returns false with no gatt, a null
     * characteristic, or no descriptor with CLIENT_CONFIG_UUID. The device's answer arrives later in
     * onDescriptorWrite.
     */
    @Override
    public boolean characteristicNotification(String address, BleCharacteristic characteristic) {
        boolean result = false;
        BleRequest bleRequest = getCurrentRequest();
        BluetoothGatt gatt = gattMap.get(address);

        if (gatt != null) {
            if (characteristic != null) {
                // Example: CHARACTERISTIC_NOTIFICATION and CHARACTERISTIC_INDICATION give enabled
                // = true, and CHARACTERISTIC_STOP_NOTIFICATION gives false.
                boolean enabled = bleRequest.requestType != RequestType.CHARACTERISTIC_STOP_NOTIFICATION;
                BluetoothGattCharacteristic btChar = characteristic.getCharacteristic();
                // setCharacteristicNotification only changes local delivery. The remote side is
                // told by writing the client configuration descriptor below.
                if (gatt.setCharacteristicNotification(btChar, enabled)) {
                    android.bluetooth.BluetoothGattDescriptor descriptor = btChar
                            .getDescriptor(CLIENT_CONFIG_UUID);
                    if (descriptor != null) {
                        // The descriptor value follows the type: notification enables
                        // notifications, indication enables indications, and any other type writes
                        // the disable value.
                        if (descriptor
                                .setValue(bleRequest.requestType == RequestType.CHARACTERISTIC_NOTIFICATION ? android.bluetooth.BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                        : (bleRequest.requestType == RequestType.CHARACTERISTIC_INDICATION ? android.bluetooth.BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                                        : android.bluetooth.BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE))) {
                            result = gatt.writeDescriptor(descriptor);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Forgets every stored gatt without calling disconnect or close on it.
     */
    public void clear() {
        gattMap.clear();
    }

    // 这里返回值为连接失败，连接失败后，会执行requestFailed 在处理回调。
    @Override
    public boolean connect(String deviceAddr) {
        // A running classic discovery is cancelled before the connection attempt.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        // An existing gatt for this address is closed and dropped, so the map ends up holding only
        // the handle from this call.
        if(gattMap.containsKey(deviceAddr)) {
            gattMap.get(deviceAddr).close();
            gattMap.get(deviceAddr).disconnect();
            gattMap.remove(deviceAddr);
        } 
        // autoConnect false asks for a direct connection. The outcome arrives later in
        // onConnectionStateChange, and true here only means the attempt began.
        final BluetoothGatt gatt = bluetoothAdapter
                .getRemoteDevice(deviceAddr).connectGatt(context, false,
                        gattCallback);
        if (gatt == null){
            gattMap.remove(deviceAddr);
            return false;
        } else {
            gattMap.put(deviceAddr, gatt);
        }
        return true;
    }

    @Override
    public void disconnect(String deviceAddr) {
        // Unknown addresses are ignored, so the failure branches of onConnectionStateChange can
        // call this even after the entry is gone.
        if(gattMap.containsKey(deviceAddr)) {
            BluetoothGatt gatt = gattMap.remove(deviceAddr);
            if (null != gatt) {
               try {
                 // disconnect runs before close. The try/catch keeps a platform exception from
                 // escaping, and the entry is already out of the map either way.
                 gatt.disconnect();
                 gatt.close();
                 AppLogger.debug("AndroidBle", "gatt close!");
               } catch (Exception e) {
                 AppLogger.error("AndroidBle", e.toString());
               }
            }
            AppLogger.debug("AndroidBle", "gatt closed.....!");
        }
    }

    @Override
    public boolean discoverServices(String address) {
        BluetoothGatt gatt = gattMap.get(address);
        boolean result = false;
        if (gatt == null) {
            return false;
        } else {
            // If the discovery start is refused, the connection is torn down. The false result
            // then makes BleRequestQueue report START_FAILED for DISCOVER_SERVICE.
            result = gatt.discoverServices();
            if (!result) {
                disconnect(address);
                AppLogger.error("mira", "discoverServices error。。。。");
            }
            AppLogger.debug("mira", "discoverServices。。。。");
        }
        return result;
    }

    @Override
    public String getBTAdapterMacAddr() {
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.getAddress();
        }
        return null;
    }

    @Override
    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    @Override
    public UUID[] getFoundUUid() {
        // Returning null makes startScan take the unfiltered scan.
        return null;
    }

    @Override
    public BleGattService getService(String address, UUID uuid) {
        BluetoothGatt gatt = gattMap.get(address);
        if (gatt == null) {
            return null;
        } else {
            BluetoothGattService service = gatt.getService(uuid);
            return (service == null ? null : new BleGattService(service));
        }
    }

    @Override
    public ArrayList<BleGattService> getServices(String address) {
        // Returns null when no gatt is stored. Returns an empty list when the gatt holds no
        // discovered services yet.
        BluetoothGatt gatt = gattMap.get("" + address);
        if (gatt == null) {
            return null;
        } else {
            List<BluetoothGattService> services = gatt.getServices();
            ArrayList<BleGattService> bleServices = new ArrayList<BleGattService>();
            for(BluetoothGattService s : services) {
                bleServices.add(new BleGattService(s));
            }
            return bleServices;
        }
    }

    public BluetoothGatt getConnectedGatt() {
        return connectedGatt;
    }

    /**
     * True means the read was started; the value arrives later in onCharacteristicRead.
     */
    @Override
    public boolean readCharacteristic(String address, BleCharacteristic characteristic) {
        BluetoothGatt gatt = gattMap.get(address);
        if (gatt == null) {
            return false;
        } else {
            if (gatt.readCharacteristic(characteristic.getCharacteristic())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean requestCharacteristicNotification(String address, BleCharacteristic characteristic) {
        // True means the enable request was queued, not that notifications are on. Nothing is
        // queued when no gatt is stored for the address or when characteristic is null.
        boolean result = false;
        BluetoothGatt gatt = gattMap.get(address);
        if (gatt != null) {
            if (characteristic != null) {
                BleRequest request = new BleRequest( RequestType.CHARACTERISTIC_NOTIFICATION, gatt.getDevice().getAddress(), characteristic);
                addBleRequest(request);
                result = true;
            }
        }
        return result;
    }

    /**
     * Example: with a stored gatt that has zero services, the method returns false and queues
     * nothing. With services, or with no gatt at all, it queues CONNECT_GATT and returns true, and
     * connect later replaces any stored gatt.
     */
    @Override
    public boolean requestConnect(String address) {
        boolean result = false;
        BluetoothGatt gatt = gattMap.get(address);
        if (gatt != null) {
            if (gatt.getServices().size() == 0) {
                return false;
            }
            result = true;
        } else {
            result = true;
        }
        BleRequest bleRequest = new BleRequest(RequestType.CONNECT_GATT,address);
        addBleRequest(bleRequest);
        return result;
    }

    @Override
    public boolean requestIndication(String address, BleCharacteristic characteristic) {
        // Queued on the same terms as requestCharacteristicNotification.
        // characteristicNotification later writes the indication value.
        boolean result = false;
        BluetoothGatt gatt = gattMap.get(address);

        if (gatt != null && characteristic != null) {
            BleRequest request = new BleRequest( RequestType.CHARACTERISTIC_INDICATION, gatt.getDevice().getAddress(), characteristic);
            addBleRequest(request);
            result = true;
        }
        return result;
    }

    @Override
    public boolean requestReadCharacteristic(String address, BleCharacteristic characteristic) {
        // True means queued. The actual read starts when the worker reaches this request.
        boolean result = false;
        BluetoothGatt gatt = gattMap.get(address);

        if (gatt != null && characteristic != null) {
            BleRequest request = new BleRequest( RequestType.READ_CHARACTERISTIC, gatt.getDevice().getAddress(), characteristic);
            addBleRequest(request);
            result = true;
        }
        return result;
    }

    @Override
    public boolean requestStopNotification(String address, BleCharacteristic characteristic) {
        // Queued like the enable requests. The same characteristicNotification call then disables
        // delivery and writes the disable value.
        boolean result = false;
        BluetoothGatt gatt = gattMap.get(address);

        if (gatt != null && characteristic != null) {
            BleRequest request = new BleRequest( RequestType.CHARACTERISTIC_STOP_NOTIFICATION, gatt.getDevice().getAddress(), characteristic);
            addBleRequest(request);
            result = true;
        }
        return result;
    }

    @Override
    public boolean requestWriteCharacteristic(String address, BleCharacteristic characteristic, String value) {
        // Uses flags 1 and, through the next overload, action 0.
        return requestWriteCharacteristic(address, characteristic, value, 1);
    }

    /**
     * Delegates with the given flags and action 0.
     */
    @Override
    public boolean requestWriteCharacteristic(String address, BleCharacteristic characteristic, String value, int flags) {
        return requestWriteCharacteristic(address, characteristic, value, flags, 0);
    }

    @Override
    public boolean requestWriteCharacteristic(String address, BleCharacteristic characteristic, String value, int flags, int action) {
        boolean result = false;
        BluetoothGatt gatt = gattMap.get(address);
        if (gatt != null) {
            if (characteristic != null) {
                BleRequest request = new BleRequest( RequestType.WRITE_CHARACTERISTIC, gatt.getDevice().getAddress(), characteristic, value, flags);
                request.action = action;
                // The request keeps the array from getValue() now, and processRequest sets it back
                // onto the characteristic just before writing. A later setValue with a new array
                // on the shared characteristic therefore does not change this command.
                request.bytes = characteristic.getValue();
                addBleRequest(request);
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean startScan() {
        // Calls the base startScan first. With getFoundUUid returning null here, the unfiltered
        // startLeScan runs, and true is returned whatever the adapter does.
        super.startScan();
        if (getFoundUUid() != null) {
            bluetoothAdapter.startLeScan(getFoundUUid(), leScanCallback);
        } else
            bluetoothAdapter.startLeScan(leScanCallback);
        AppLogger.debug("AndroidBle", "startScan  > true");
        return true;
    }

    @Override
    public void stopScan() {
        super.stopScan();
        // Exceptions from stopLeScan are logged, not thrown.
        try {
            bluetoothAdapter.stopLeScan(leScanCallback);
        } catch (Exception e) {
            AppLogger.error("AndroidBle", "stopScan device >>" + e.getLocalizedMessage());
        }
    }

    /**
     * True means the write was started; completion is reported in onCharacteristicWrite.
     */
    @Override
    public boolean writeCharacteristic(String address, BleCharacteristic characteristic) {
        BluetoothGatt gatt = gattMap.get(address);
        if (gatt == null) {
            AppLogger.debug("AndroidBle", "gatt is null");
            return false;
        } else {
            return gatt.writeCharacteristic(characteristic.getCharacteristic());
        }
    }

}
