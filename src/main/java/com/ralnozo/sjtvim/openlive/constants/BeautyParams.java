package com.ralnozo.sjtvim.openlive.constants;

/**
 * Beauty levels handed from the beauty dialog to the pusher.
 */
public class BeautyParams {
    public int beautyWhite;
    public int beautyBuffing;
    public int beautyCheekPink;
    public int beautyRuddy;
    public int beautySlimFace;
    public int beautyShortenFace;
    public int beautyBigEye;
}
