package com.chinamobile.aidl;

// The box's player service, registered in ServiceManager as "CMCCPlayerService".
interface ICMCCPlayerService {
    String getVersion();
}
