package com.baidu.idl.face.platform;

/**
 * Stand-in for the liveness actions of Baidu's face SDK, which no package registry serves.
 */
public enum LivenessTypeEnum {
    Eye, Mouth, HeadRight
}
