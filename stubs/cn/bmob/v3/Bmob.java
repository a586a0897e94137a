package cn.bmob.v3;

/**
 * Replacement for the cloud SDK's entry class. Nothing in the app calls it; Person extends it.
 */
public class Bmob {
}
