// Stand-in for Sunmi's ICallback (AIDL of the on-device woyou printer service): the result callback, which its callers leave null.
package woyou.aidlservice.jiuiv5;

import android.os.IInterface;

public interface ICallback extends IInterface {
}
