package com.valhalanetworks.utils.environment;

/**
 *
 * Class: EnvironmentUtils
 *
 * Package: com.valhalanetworks.utils.environment
 *
 * Description:
 *
 * Checks on the environment the program runs in.
 *
 */
public class EnvironmentUtils {

    /**
     * Check that the running JRE is the given version or newer. Both forms of
     * version are read: 1.7.0_40 and 17.0.21 (or 21).
     *
     * @param Minimum the minimum version
     * @return true when the JRE given by java.version is Minimum or newer
     */
    public static boolean CheckJavaVersion(String Minimum) {

        int[] Running = ParseVersion(System.getProperty("java.version"));
        int[] Required = ParseVersion(Minimum);

        // A missing number counts as 0, so 21 equals 21.0.0.
        for (int i = 0; i < Math.max(Running.length, Required.length); i++) {
            int R = (i < Running.length) ? Running[i] : 0;
            int M = (i < Required.length) ? Required[i] : 0;
            if (R != M) {
                return R > M;
            }
        }
        // Equal versions meet the minimum.
        return true;
    }

    /**
     * Split a version in its numbers, 1.7.0_40 gives 7, 0, 40 and 17.0.21
     * gives 17, 0, 21
     */
    private static int[] ParseVersion(String Version) {

        // Leading non-digits are dropped, then any run of non-digits splits, so 1.7.0_40 gives 1,
        // 7, 0, 40.
        String[] Parts = Version.replaceFirst("^\\D+", "").split("\\D+");
        // The old form starts with 1, the number of the version follows
        int First = (Parts.length > 1 && Parts[0].equals("1")) ? 1 : 0;
        // A lone 1 is kept, because only a version with more numbers drops its leading 1.
        int[] Numbers = new int[Parts.length - First];

        for (int i = 0; i < Numbers.length; i++) {
            String Part = Parts[i + First];
            // A version with no digits gives one empty part, which is read as 0.
            Numbers[i] = Part.isEmpty() ? 0 : Integer.parseInt(Part);
        }
        return Numbers;
    }
}//EnvironmentUtils class
