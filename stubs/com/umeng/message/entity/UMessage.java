// Stand-in for the Umeng push SDK's UMessage: a push message (none arrive here).
package com.umeng.message.entity;

public class UMessage {
}
