package com.braravio.windmeter.sensor_sdk.sdk;

/**
 * One recorded observation, from which SummaryData is built.
 */
public class RecordData {
	private AnemometerObservation observation;

	public RecordData(AnemometerObservation observation) {
		this.observation = observation;
	}

	public AnemometerObservation getObservation() {
		return observation;
	}
}
