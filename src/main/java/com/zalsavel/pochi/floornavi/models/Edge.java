/*
 * Database model for one edge row in the floornavi_extra database, linking two nodes by id with a
 * route type and a float cost. initWithRecord and getValues convert the type to and from an int
 * through RoutePriority, while the from and to Node objects are not read from the row and must be
 * attached later through setFromNode and setToNode.
 */
package com.zalsavel.pochi.floornavi.models;

import com.zalsavel.db.DatabaseModel;
import com.zalsavel.db.Row;
import com.zalsavel.db.Values;
import com.zalsavel.pochi.floornavi.RoutePriority;

/**
 * 経路グラフ中で、ノード間の接続や、優先するルートを表すクラス。
 * @see Node
 */
public class Edge extends DatabaseModel {
	
	private static final long serialVersionUID = -3217843211612760267L;
	
	/**
	 * Walk applies until a record or setter supplies another type.
	 */
	private RoutePriority edgeType = RoutePriority.Walk;
	private int fromNodeId = 0;
	private int toNodeId = 0;
	private float cost = 0f;
	/**
	 * Null until set, and kept apart from fromNodeId and toNodeId: setting a node does not change
	 * the id, nor the reverse.
	 */
	private Node fromNode = null;
	private Node toNode = null;
	
	public Edge(String dbPath) {
		super(dbPath, "floornavi_extra");
	}
	
	@Override
	public String getTableName() {
		return "edges";
	}
	
	@Override
	public void initWithRecord(Row r) {
		edgeType = RoutePriority.fromInt(r.getInt("edge_type"));
		fromNodeId = r.getInt("from_node_id");
		toNodeId = r.getInt("to_node_id");
		cost = r.getFloat("cost");
	}
	
	@Override
	public Values getValues() {
		Values r = new Values();
		
		r.put("edge_type", edgeType.toInt());
		r.put("from_node_id", fromNodeId);
		r.put("to_node_id", toNodeId);
		r.put("cost", cost);
		
		return r;
	}
	
	//-----------------------------------------------------------------------
	// Encapsulated Properties
	//-----------------------------------------------------------------------
	
	public RoutePriority getEdgeType() {
		return edgeType;
	}
	public void setEdgeType(RoutePriority edgeType) {
		this.edgeType = edgeType;
	}
	
	public int getFromNodeId() {
		return fromNodeId;
	}
	public void setFromNodeId(int fromNodeId) {
		this.fromNodeId = fromNodeId;
	}
	
	public int getToNodeId() {
		return toNodeId;
	}
	public void setToNodeId(int toNodeId) {
		this.toNodeId = toNodeId;
	}
	
	public float getCost() {
		return cost;
	}
	public void setCost(float cost) {
		this.cost = cost;
	}
	
	public Node getFromNode() {
		return fromNode;
	}
	
	public Node getToNode() {
		return toNode;
	}
	
	public void setFromNode(Node n) {
		fromNode = n;
	}
	
	public void setToNode(Node n) {
		toNode = n;
	}
}
