/*
 * Checks and stores the licence for the current course by deriving ten-digit codes from MD5
 * digests. ReadHardInfo must run first: it copies device identifiers from the TelephonyManager
 * into static fields, and GetHardSerial hashes the device ID into the machine code m_machine.
 * isReged reads the .lic file and splits it into comma-separated entries. For each entry it asks
 * Register which licence type's code from ProductLicNum appears in it, and stores the result in
 * km.m_version. WriteRegToFile saves the text that ReadRegFromFile reads back.
 */
package com.quanodor.common;

import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;

public class RegMaster {
    public static String m_hardserial = "";
    /**
     * GetHardSerial hashes this default until ReadHardInfo replaces it with the device ID.
     */
    public static String diviceid = "unknown";
    public static String imei = "unknown";
    public static String imsi = "unknown";
    public static String phone = "unknown";

    /**
     * Device code in the form ddddd-ddddd, rebuilt on each GetHardSerial call; isReged uses only
     * its first and last five digits.
     */
    public static String m_machine = "";
    /**
     * Must be set before ProductLicNum, the file methods or isReged run, since they read km.course
     * and isReged writes km.m_version.
     */
    public KM km;
    int m_regtype;
    public String serial = "";
    public String m_number = "";
    public String m_verify = "";
    public String m_licnum = "";
    /**
     * Whole first line of the licence file as last read by isReged.
     */
    public String zcxx = "";
    public boolean m_isReging = false;
    public String m_errormsg = "";

    public static String GetHardSerial() {
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }
        // Each char is narrowed to its low 8 bits, so non-ASCII characters are not hashed as their
        // UTF-8 bytes.
        char[] chars = diviceid.toCharArray();
        byte[] bytes = new byte[chars.length];

        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }

        bytes = digest.digest(bytes);
        StringBuffer hexstr = new StringBuffer();
        String shaHex = "";
        // Builds the 32-character lowercase hex form of the 16-byte digest and pads single-digit
        // bytes with a leading 0.
        for (int i = 0; i < bytes.length; i++) {
            shaHex = Integer.toHexString(bytes[i] & 0xFF);
            if (shaHex.length() < 2) {
                hexstr.append(0);
            }
            hexstr.append(shaHex);
        }

        bytes = hexstr.toString().getBytes();
        m_machine = "";
        // Each of the ten digits is the sum of the ASCII codes of up to three hex characters, mod
        // 10. At i=0 it adds bytes[0] and bytes[10], at i=1 bytes[1], bytes[11] and bytes[31], and
        // at i=9 bytes[9], bytes[19] and bytes[23]. For example, '3' (51) and 'a' (97) at i=0 give
        // 148 mod 10 = 8.
        for (int i = 0; i < 10; i++) {
            byte b1 = bytes[i];
            byte b2 = bytes[i + 10];
            byte b3 = 0;
            if (i > 0) {
                b3 = bytes[32 - i];
            }
            int b = (b1 + b2 + b3) % 10;

            m_machine += Integer.toString(b);
            // Adds a dash after the fifth digit only, so the result has 11 characters.
            if (i % 5 == 4 && i < 9) {
                m_machine += "-";
            }
        }

        return m_machine;
    }

    //read hardware info
    public static String ReadHardInfo(TelephonyManager telephonyManager) {
        String ret = "";

        // Appending "" turns a null device ID into the text "null" instead of leaving the field
        // null.
        diviceid = telephonyManager.getDeviceId() + "";  		//获取设备ID号

        imei = telephonyManager.getSimSerialNumber();  //获取SIM卡序列号

        imsi = telephonyManager.getSubscriberId();  		//获取用户ID号，即IMSI SIM卡的唯一身份证号

        phone = telephonyManager.getLine1Number(); 	    //获取手机号
        // Only the phone number is replaced by "" on null; the SIM serial and subscriber ID fields
        // can stay null.
        if (phone == null) phone = "";

        ret = diviceid;

        return ret;
    }

    RegMaster() {
    }

    public String ProductLicNum(String number, String verify,
                                final String type, final String machine) {
        // Hashes text of the form course-number-verify-machine-type; for example, numbers "123"
        // and "456", machine "1234567890" and type "mobi" give name-123-456-1234567890-mobi.
        String source = String.format("%s-%s-%s-%s-%s", Global.GetCourseName(km.course), number, verify, machine, type);
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }
        char[] chars = source.toCharArray();
        byte[] bytes = new byte[chars.length];

        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }

        bytes = digest.digest(bytes);
        StringBuffer hexstr = new StringBuffer();
        String shaHex = "";
        for (int i = 0; i < bytes.length; i++) {
            shaHex = Integer.toHexString(bytes[i] & 0xFF);
            if (shaHex.length() < 2) {
                hexstr.append(0);
            }
            hexstr.append(shaHex);
        }

        // Uses the same digit folding as GetHardSerial but joins the digits without a dash, so
        // each licence code is ten digits.
        bytes = hexstr.toString().getBytes();

        m_licnum = "";
        for (int i = 0; i < 10; i++) {
            byte b1 = bytes[i];
            byte b2 = bytes[i + 10];
            byte b3 = 0;
            if (i > 0) {
                b3 = bytes[32 - i];
            }
            int b = (b1 + b2 + b3) % 10;

            m_licnum += Integer.toString(b);
        }

        return m_licnum;
    }

    public String ReadRegFromFile() {
        String ret = "";
        try {
            // Returns only the first line of the file; this is null when the file is empty and ""
            // when opening or reading throws.
            String filePath = Global.s_privateroot + "/" + Global.GetCourseName(km.course).toLowerCase() + ".lic";

            // Decodes the file as GB2312, while WriteRegToFile writes with the platform default
            // charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    new FileInputStream(filePath), "GB2312"));
            String line = null;
            line = br.readLine();

            ret = line;

            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public Version Register(String number, String verify, final String machine, String licnum) {
        // Types are tried in the order mobi, seni, full, mini, and the first whose code occurs
        // anywhere in licnum wins; with no match the result stays VER_SHARE.
        Version version = Version.VER_SHARE;

        if (licnum.indexOf(ProductLicNum(number, verify, "mobi", machine)) >= 0) {
            version = Version.VER_MOBI;
        } else if (licnum.indexOf(ProductLicNum(number, verify, "seni", machine)) >= 0) {
            version = Version.VER_SENIOR;
        } else if (licnum.indexOf(ProductLicNum(number, verify, "full", machine)) >= 0) {
            version = Version.VER_FULL;
        } else if (licnum.indexOf(ProductLicNum(number, verify, "mini", machine)) >= 0) {
            version = Version.VER_MINI;
        }

        return version;
    }

    public boolean WriteRegToFile(String reg) {
        String filePath = Global.s_privateroot + "/" + Global.GetCourseName(km.course).toLowerCase() + ".lic";

        try {
            // Replaces any existing file; the method returns true even when writing throws.
            FileOutputStream out = new FileOutputStream(filePath);
            out.write(reg.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public boolean isReged() {
        String local = ReadRegFromFile();

        // A null first line (empty file) and an empty line both count as unregistered.
        if (local != null) {

            if (local.length() == 0) return false;

            zcxx = local;

            // Refreshes m_machine from diviceid so that the machine part comes from the current
            // device.
            GetHardSerial();
        } else {
            return false;
        }

        int pos = 0;
        int eg = zcxx.indexOf(',', pos);

        String number = "";
        String verify = "";
        String licence = "";
        String licence2 = "";

        // 每条注册信息以逗号分隔，格式为 "号码 校验码 注册码[ 注册码2]"
        while (eg >= 0) {
            // Takes the text before the next comma and moves pos past it; entries with fewer than
            // two spaces are skipped.
            String str = zcxx.substring(pos, eg);
            pos = eg + 1;
            eg = zcxx.indexOf(',', pos);

            int pos2 = str.indexOf(" ", 0);
            if (pos2 >= 0) {
                number = str.substring(0, pos2);
                int start = pos2 + 1;
                pos2 = str.indexOf(" ", start);
                if (pos2 >= 0) {
                    verify = str.substring(start, pos2);
                    start = pos2 + 1;
                    pos2 = str.indexOf(" ", start);
                    if (pos2 >= 0) {
                        licence = str.substring(start, pos2);
                        licence2 = str.substring(pos2 + 1);
                    } else {
                        licence = str.substring(pos2 + 1);
                        licence2 = "";
                    }

                    // Joining both codes with a comma lets Register match either one.
                    licence += "," + licence2;

                    // Keeps the digits on each side of the dash, so 12345-67890 becomes
                    // 1234567890.
                    String machine = m_machine.substring(0, 5);
                    machine += m_machine.substring(m_machine.length() - 5);
                    // Each parsed entry overwrites km.m_version, so it ends as VER_SHARE when no
                    // entry matches; if no entry parses, it is left unchanged.
                    this.km.m_version = Register(number, verify, machine, licence);

                    if (this.km.m_version != Version.VER_SHARE) {
                        m_number = number;
                        m_verify = verify;

                        return true;
                    }
                }
            }
        }

        // Handles the text after the last comma, or the whole text when there is no comma; unlike
        // the loop, a malformed final entry returns false at once.
        if (pos < zcxx.length()) {
            String str = zcxx.substring(pos);

            int pos2 = str.indexOf(" ", 0);
            if (pos2 >= 0) {
                number = str.substring(0, pos2);
                pos = pos2 + 1;
                pos2 = str.indexOf(" ", pos);
                if (pos2 >= 0) {
                    verify = str.substring(pos, pos2);
                    pos = pos2 + 1;
                    pos2 = str.indexOf(" ", pos);
                    if (pos2 >= 0) {
                        licence = str.substring(pos, pos2);
                        licence2 = str.substring(pos2 + 1);
                    } else {
                        licence = str.substring(pos);
                        licence2 = "";
                    }

                    licence += "," + licence2;

                    String machine = m_machine.substring(0, 5);
                    machine += m_machine.substring(m_machine.length() - 5);
                    this.km.m_version = Register(number, verify, machine, licence);

                    if (this.km.m_version != Version.VER_SHARE) {
                        m_number = number;
                        m_verify = verify;

                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        return false;
    }
}
