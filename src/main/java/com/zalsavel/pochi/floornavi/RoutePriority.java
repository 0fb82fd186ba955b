/*
 * Route search priorities, each paired with an integer code; fromInt and toInt convert between a
 * priority and the four listed codes, and an unknown code falls back to Escalator, which is also
 * the default.
 */
package com.zalsavel.pochi.floornavi;

/**
 * ルート検索優先度を表す列挙型
 *
 */
public enum RoutePriority {
	Walk,
	Stairs,
	Elevator,
	Escalator;
	
	public static RoutePriority getDefault() {
		return RoutePriority.Escalator;
	}
	
	public static RoutePriority fromInt(int intPriority) {
		RoutePriority priority;
		switch(intPriority)
		{
		case 0x0000: priority = RoutePriority.Walk; break;
		case 0x03E9: priority = RoutePriority.Stairs; break;
		case 0x03EA: priority = RoutePriority.Elevator; break;
		case 0x03EB: priority = RoutePriority.Escalator; break;
		default:     priority = RoutePriority.getDefault();
		}
		return priority;
	}
	
	public int toInt() {
		int ret = 0x00;
		switch(this)
		{
		case Walk:      ret = 0x00; break;
		case Stairs:    ret = 0x3E9; break;
		case Elevator:  ret = 0x3EA; break;
		case Escalator: ret = 0x3EB; break;
		}
		return ret;
	}
}
