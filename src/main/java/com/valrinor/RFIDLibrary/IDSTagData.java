package com.valrinor.RFIDLibrary;

/**
 * Data of an IDS SL900A sensor tag. IDS_SL900A_GetSensorValue creates one and returns the raw
 * reply instead, so it holds nothing yet.
 */
public class IDSTagData {
}
