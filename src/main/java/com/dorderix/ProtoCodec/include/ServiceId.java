/*
 * Enumerates services and applications between the None and Last markers, with ordinals running
 * from 0 for None to 16 for Last.
 */
package com.dorderix.ProtoCodec.include;

public enum ServiceId
{
	None,
    CoreService,
    PapiService,
    VehicleService,
    ConnectionService,
    DataAcquisitionService,
    ConfigurationService,
    NtpService,
    GomService,
    SystemStateService, 
    VdsDatTranslationService,
    PositionApplication, 
    BendixSafetyApplication, 
    CdsApplication,
    PanicApplication, 
    TrailerTracsApplication,
    Last;
}
