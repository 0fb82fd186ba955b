/*
 * Searches a node graph on a background thread for the cheapest route between two positions and
 * reports the outcome through a Listener. startDetectRoute starts a DetectRunnable, which snaps
 * the start and goal to the nearest node in their areas, runs searchRoute, and then splices the
 * real start and goal positions onto the ends of the route. The listener is called on that worker
 * thread with a Result marked as success, not found, cancelled or error. cancel interrupts the
 * thread, which reacts only at interruptionPoint checks.
 */
package com.zalsavel.pochi.floornavi;

import android.graphics.Point;

import com.zalsavel.pochi.floornavi.models.Edge;
import com.zalsavel.pochi.floornavi.models.Node;
import com.zalsavel.util.Log;

import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class RouteDetector {
	
	private Listener listener;
	private Thread detectThread;
	/**
	 * Default weighting: each edge costs its stored getCost value.
	 */
	private CostCalculater costCalculater = new CostCalculater(){
		@Override
		public float calculate(Edge edge) {
			return edge.getCost();
		}};
	
	public interface Listener {
		void onDetectedRoute(RouteDetector detector, Result result);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	public void setCostCalculater(CostCalculater calculater) {
		costCalculater = calculater;
	}
	
	/**
	 * Only the thread from the latest startDetectRoute call is interrupted; an earlier search that
	 * is still running keeps going.
	 */
	public void cancel() {
		if( detectThread != null )
			detectThread.interrupt();
	}

	/**
	 * Each call replaces detectThread with a new worker; the node map and option are passed
	 * through and echoed back in the Result.
	 */
	public void startDetectRoute(Point startPos, int startAreaId, Point goalPos, int goalAreaId, Map<Integer, Node> nodes, Object option) {
		detectThread = new Thread(new DetectRunnable(startPos, startAreaId, goalPos, goalAreaId, nodes, option));
		detectThread.start();
	}
	
	/**
	 * Dijkstra法を実行するRunnable
	 *
	 */
	private class DetectRunnable implements Runnable {
	
		private Point startPos;
		private int startAreaId;
		private Point goalPos;
		private int goalAreaId;
		private Map<Integer, Node> nodes;
		private Object option;

		public DetectRunnable(Point startPos, int startAreaId, Point goalPos, int goalAreaId, Map<Integer, Node> nodes, Object option) {
			this.startPos = startPos;
			this.startAreaId = startAreaId;
			this.goalPos = goalPos;
			this.goalAreaId = goalAreaId;
			this.nodes = nodes;
			this.option = option;
		}
		
		@Override
		public void run() {
			try {
				Node startNode = findNearestNode(nodes, startPos, startAreaId);
				// When either area has no nodes, run returns without calling the listener at all.
				if( startNode == null )
					return;
				Node goalNode = findNearestNode(nodes, goalPos, goalAreaId);
				if( goalNode == null )
					return;
				
				interruptionPoint();
				Route route = searchRoute(startNode, goalNode, nodes);
				// ゴールに到達できなかった
				if( route == null ) {
					if( listener != null )
						listener.onDetectedRoute(RouteDetector.this, Result.NotFound(startPos, startAreaId, goalPos, goalAreaId, nodes, option));
					return;
				}
				
				// アダプティブに検索に使用したエッジからはずれるため
				// startPos, goalPosまでのノードを追加しておく
				adjustStartNode(startPos, startAreaId, route);
				// The goal adjustment runs after the start adjustment, so it sees the route with
				// the start node already prepended.
				adjustGoalNode(goalPos, goalAreaId, route);
				
				// 処理成功
				if( listener != null )
					listener.onDetectedRoute(RouteDetector.this, Result.Success(startPos, startAreaId, goalPos, goalAreaId, nodes, option, route));
			}
			// キャンセル
			catch (InterruptedException e) {
				// Reached when cancel interrupted the worker; the outcome is delivered as a Cancel
				// result rather than as an error.
				Log.d("RouteDetector", "interrupted");
				if( listener != null )
					listener.onDetectedRoute(RouteDetector.this, Result.Cancel(startPos, startAreaId, goalPos, goalAreaId, nodes, option));
			}
			// エラー
			catch (Exception e) {
				// Any other exception during the search or the adjustment is logged and delivered
				// as an Error result that carries it.
				Log.w("RouteDetector", "Exception", e);
				if( listener != null )
					listener.onDetectedRoute(RouteDetector.this, Result.Error(startPos, startAreaId, goalPos, goalAreaId, nodes, option, e));
			}
		}

		/**
		 * posとareaIdを指定してnodesから検索された最も近いノードを返す
		 */
		private Node findNearestNode(Map<Integer, Node> nodes, Point pos, int areaId) {
			// Compares squared distances, which rank nodes the same way as true distances without
			// a square root; nodes in other areas are skipped, ties keep the first node seen, and
			// an area with no nodes gives null.
			long minDistanceDouble = Long.MAX_VALUE;
			Node ret = null;
			for( Node node : nodes.values() ) {
				if( node.getAreaId() != areaId )
					continue;
				int dx = node.getPos().x - pos.x;
				int dy = node.getPos().y - pos.y;
				long d = dx * dx + dy * dy;
				if( d < minDistanceDouble ) {
					minDistanceDouble = d;
					ret = node;
				}
			}
			return ret;
		}

		/**
		 * ダイクストラ法のうち残りノードがなくなった段階で終了するアルゴリズムを用いてルートを検索する
		 * @throws InterruptedException 途中でinterrupt()が呼び出された場合に発生
		 */
		private Route searchRoute(Node startNode, Node goalNode, Map<Integer, Node> nodes) throws InterruptedException {
		
			Route route = new Route();
			// Keyed by object identity, so an edge's target counts as already reached only when
			// getToNode returns the same Node instance stored here.
			Map<Node, DoneNodeInfo> doneNodeInfos = new IdentityHashMap<Node, DoneNodeInfo>();
			// A plain FIFO queue rather than a priority queue: a node goes back on the queue
			// whenever a cheaper path to it is found, and the loop runs until no improvement is
			// left, so nodes may be expanded more than once.
			Queue<Node> queue = new LinkedList<Node>();
			
			// 初期化
			doneNodeInfos.put(startNode, new DoneNodeInfo(null, 0.0F));
			queue.offer(startNode);
		
			while( !queue.isEmpty() ) {
				interruptionPoint();
				
				Node doneNode = queue.remove();
				for( Edge edgeTo : doneNode.getEdgesTo() ) {
					interruptionPoint();
			
					Node nodeTo = edgeTo.getToNode();
					if( nodeTo == null ) {
						Log.d("RouteDetector", String.format("node not found. node id = %d", edgeTo.getToNodeId()));
						continue;
					}
					
					// Cost of reaching nodeTo through doneNode. For example, if B was first
					// reached at 5 via A, and C at cost 1 has an edge to B costing 3, the new cost
					// 4 makes C B's predecessor and queues B again.
					float cost = doneNodeInfos.get(doneNode).cost + costCalculater.calculate(edgeTo);
					
					DoneNodeInfo doneNodeInfo = doneNodeInfos.get(nodeTo);
					if( doneNodeInfo == null ) {
						doneNodeInfos.put(nodeTo, new DoneNodeInfo(doneNode, cost));
						queue.offer(nodeTo);
					}
					else if( cost < doneNodeInfo.cost ) {
						doneNodeInfo.fromNode = doneNode;
						doneNodeInfo.cost = cost;
						queue.offer(nodeTo);
					}

				}
			}
		
			// ゴールに到達できなかったケース
			if( !doneNodeInfos.containsKey(goalNode) )
				return null;

			// ゴールから辿ってスタートまで戻る
			Node node = goalNode;
			// Walks predecessors back from the goal, inserting each at the front; the start's
			// entry has a null fromNode, which ends the loop. When start and goal are the same
			// node, the route is that single node with cost 0.
			while( node != null ) {
				route.addNode(0, node);
				DoneNodeInfo doneNodeInfo = doneNodeInfos.get(node);
				node = doneNodeInfo != null ? doneNodeInfo.fromNode : null;
			}

			route.setTotalCost(doneNodeInfos.get(goalNode).cost);

			return route;
		}

		/**
		 * DetectedRouteの先頭のエッジが、StartPosを通っていない場合はノードの追加を行う
		 */
		private void adjustStartNode(Point startPos, int startAreaId, Route route) {
			// The start node copies the first route node, keeping its other properties, and only
			// moves it to startPos.
			Node firstNode = new Node(route.getNodes().get(0));
			firstNode.setPos(new Point(startPos.x, startPos.y));
			// ノードが1つだけの場合
			if( route.getNodes().size() == 1 ) {
				route.addNode(0, firstNode); // 先頭にスタートノードを追加
				return;
			}

			Node startNode = route.getNodes().get(0); // 最初のノード
			Node nextNode  = route.getNodes().get(1); // その次のノード

			// ２つ目のノードと現在地のエリアが異なったら、アダプティブ上、ノード追加
			if( nextNode.getAreaId() != startAreaId ) {
				route.addNode(0, firstNode);	// 先頭にスタートノードを追加
				return;
			}

			// 階段等でショートカットの有無を判断
			Point ipos = new Point();		// 交点の場所
			// Dropping the first node when startPos lies within the first segment keeps the route
			// from running back to that node and then forward past the start again.
			double k = Vector.getIntersectionPoint(
					startNode.getPos(),
					nextNode.getPos(),
					startPos,
					ipos);

			// 0<=k<=1なら startNode -> nextNode の線分上にある
			// = startPos をスルーするルートになる
			if( 0.0 <= k && k <= 1.0) {
				// 最初のノードを取り除く
				route.getNodes().remove(0);
			}

			// スタートノードを最初に追加
			route.addNode(0,firstNode);

		}

		/**
		 * DetectedRouteの末尾のエッジが、GoalPosを通っていない場合はノードの追加を行う
		 */
		private void adjustGoalNode(Point goalPos, int goalAreaId, Route route) {
			// Mirror of adjustStartNode for the tail: the goal copy keeps the last node's data but
			// sits at goalPos, and the last node is dropped when goalPos lies within the final
			// segment, so the route does not overshoot and turn back. size is read once, before
			// any removal.
			int size = route.getNodes().size();
			Node goalNode = new Node(route.getNodes().get(size-1));
			goalNode.setPos(new Point(goalPos.x, goalPos.y));
			// ノードが1つだけの場合
			if( route.getNodes().size() == 1 ) {
				route.addNode(goalNode);	// 最後尾にノードを追加
				return;
			}

			Node lastNode = route.getNodes().get(size-1); // 最後の点
			Node nextNode  = route.getNodes().get(size-2); // 最後の１つ前の点

			// 最後の１つ前のノードとゴールのエリアが異なったら、アダプティブ上、ノード追加
			if( nextNode.getAreaId() != goalAreaId ) {
				route.addNode(goalNode);	// 末尾にゴールノードを追加
				return;
			}

			// 階段等でショートカットの有無を判断
			Point ipos = new Point();		// 交点の場所
			double k = Vector.getIntersectionPoint(
					lastNode.getPos(),
					nextNode.getPos(),
					goalPos,
					ipos);

			// 0<=k<=1なら lastNode -> nextNode の線分上にある
			// = goalPos をスルーするルートになる
			if( 0.0 <= k && k <= 1.0) {
				// 最後のノードを取り除く
				route.getNodes().remove(size-1);
			}

			// ゴールノードを最後に追加
			route.addNode(goalNode);

		}
	}

	/**
	 * Search record for one node: the cheapest cost found so far and the node it was reached from;
	 * a null fromNode marks the start node.
	 */
	private static class DoneNodeInfo {
		public Node fromNode;
		public float cost;
		
		public DoneNodeInfo(Node fromNode, float cost) {
			this.fromNode = fromNode;
			this.cost = cost;
		}
	}
	
    /**
     * Thread.interrupted clears the flag when it returns true, so each interrupt raises at most
     * one InterruptedException.
     */
    private void interruptionPoint() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    /**
     * Edgeのcost計算式を定義するためのインタフェース
     *
     */
    public interface CostCalculater
    {
        /**
         * Edgeのコスト計算を行う.
         */
        float calculate(Edge edge);
    }
	
	/**
	 * 検索結果をあらわすクラス
	 *
	 */
	public static class Result {
		/**
		 * The fields echo the request inputs so a listener can tell which search a result belongs
		 * to, for example through option.
		 */
		public Point startPos;
		public int startAreaId;
		public Point goalPos;
		public int goalAreaId;
		public Map<Integer, Node> nodes;
		public Object option;
		public Route detectedRoute;
		public boolean isCanceled;
		public Exception exception;
		
		private Result(Point startPos, int startAreaId, Point goalPos, int goalAreaId, Map<Integer, Node> nodes, Object option, Route detectedRoute, boolean isCanceled, Exception exception) {
			this.startPos = startPos;
			this.startAreaId = startAreaId;
			this.goalPos = goalPos;
			this.goalAreaId = goalAreaId;
			this.nodes = nodes;
			this.option = option;
			this.detectedRoute = detectedRoute;
			this.isCanceled = isCanceled;
			this.exception = exception;
		}
		
		/** 検索成功 */
		public static Result Success(Point startPos, int startAreaId, Point goalPos, int goalAreaId, Map<Integer, Node> nodes, Object option, Route detectedRoute) {
			return new Result(startPos, startAreaId, goalPos, goalAreaId, nodes, option, detectedRoute, false, null);
		}

		/** 経路未発見 */
		public static Result NotFound(Point startPos, int startAreaId, Point goalPos, int goalAreaId, Map<Integer, Node> nodes, Object option) {
			return new Result(startPos, startAreaId, goalPos, goalAreaId, nodes, option, null, false, null);
		}

		/** キャンセル */
		public static Result Cancel(Point startPos, int startAreaId, Point goalPos, int goalAreaId, Map<Integer, Node> nodes, Object option) {
			return new Result(startPos, startAreaId, goalPos, goalAreaId, nodes, option, null, true, null);
		}

		/** エラー発生 */
		public static Result Error(Point startPos, int startAreaId, Point goalPos, int goalAreaId, Map<Integer, Node> nodes, Object option, Exception exception) {
			return new Result(startPos, startAreaId, goalPos, goalAreaId, nodes, option, null, false, exception);
		}

		/**
		 * The outcome is worked out from the fields rather than stored: success means only that a
		 * route is present.
		 */
		public boolean isSuccess() {
			return detectedRoute != null;
		}

		public boolean isCanceled() {
			return isCanceled;
		}

		public boolean isError() {
			return exception != null;
		}

		/**
		 * Not found is the remaining case: no route, not cancelled and no exception.
		 */
		public boolean isNotFound() {
			return !isSuccess() && !isCanceled() && !isError();
		}
	}
	
}
