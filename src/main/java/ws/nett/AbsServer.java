/*
 * Runs a Netty NIO server. start binds port 9999 with one boss thread and one worker thread,
 * registers a JVM shutdown hook and calls the subclass's initialize. It then blocks in
 * pendingAccept until the server channel closes, after which both thread groups are shut down. Any
 * failure during startup shuts the groups down and throws IllegalStateException. At JVM exit the
 * hook closes every session through SessionManager and polls canShutdown every two seconds before
 * scheduling its own removal.
 */
package ws.nett;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import ws.nett.handler.MyWebSocketChannelHandler;
import ws.nett.session.SessionManager;

/**
 * 服务基类
 */
public abstract  class AbsServer {

	/**
	 * Both groups are single-threaded: one thread accepts connections, and one thread serves the
	 * I/O of every accepted channel.
	 */
	protected EventLoopGroup bossGroup = new NioEventLoopGroup(1);
	protected EventLoopGroup workGroup = new NioEventLoopGroup(1);
	private Channel ch = null;
	/**
	 * Static, so all AbsServer instances share this one child handler.
	 */
	private static final MyWebSocketChannelHandler channelInitializer = new MyWebSocketChannelHandler();
	/**
	 * The port is read only through getPort, so a subclass that overrides getPort changes the
	 * bound port.
	 */
	private int port = 9999;
	/** 平台是否已经关闭   */
	private static boolean isShutdown = false;
	/** 服务关闭hook */
	private Thread hook = null;

	/**
	 * 开启服务
	 */
	public void start() {
		ServerBootstrap b = new ServerBootstrap();
		try {
			b.group(bossGroup, workGroup);
			b.channel(NioServerSocketChannel.class);
			b.childHandler(channelInitializer);
			// Blocks until the port is bound; a bind failure is caught below.
			ch = b.bind(this.getPort()).sync().channel();
			initShutdownHook();
			// initialize runs only after a successful bind, and an exception it throws takes the
			// same failure path as a bind error.
			initialize();
			System.out.println();
			System.out.println("====================================================");
			System.out.println("= server started successfully port:" + this.getPort() + " =");
			System.out.println("====================================================");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println();
			System.out.println("====================================================");
			System.out.println("==  server started Failed port:" + this.getPort() + "   ===");
			System.out.println("====================================================");
			// Releases the thread groups; their threads would otherwise keep the process alive.
			bossGroup.shutdownGracefully();
			workGroup.shutdownGracefully();
			throw new IllegalStateException(" server started Failed ");
		}
		// Blocks the calling thread until the server channel closes.
		pendingAccept();
	}

	public int getPort() {
		return port;
	}
	/**
	 * 平台主体业务初始化
	 */
	protected abstract void initialize();

	/**
	 * 阻塞等待服务通道关闭，关闭后释放线程组
	 */
	public void pendingAccept() {
		// Precondition: start has bound ch; if it has not, ch is null and this throws
		// NullPointerException.
		if (ch.isOpen()) {
			try {
				ch.closeFuture().sync();
			} catch (Exception e) {
				throw new IllegalStateException(" pendingAccept Failed ");
			} finally {
				bossGroup.shutdownGracefully();
				workGroup.shutdownGracefully();
			}
			return;
		} else {
			throw new IllegalStateException(" Channel has been closed. ");
		}
	}

	/**
	 * 初始化平台停止线程
	 */
	private void initShutdownHook() {
		hook=new Thread() {
			@Override
			public void run() {
				try {
					//关闭所有的session
					SessionManager.closeAll();
					// If canShutdown never returns true, this loop never ends, and JVM exit waits
					// on the hook.
					while (!canShutdown()) {
						Thread.sleep(2000);
					}
					System.out.println("####################################################");
					System.out.println("########## stop successfully #######################");
					System.out.println("####################################################");
					removeShutdownHook();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		hook.setName("ShutdownHookThread");
		hook.setDaemon(true);
		Runtime.getRuntime().addShutdownHook(hook);
	}

	/**
	 * 移除服务关闭hook
	 */
	private void removeShutdownHook(){
		new Thread(){
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				//关闭hook进程
				Runtime.getRuntime().removeShutdownHook(hook);
			}
		}.start();
	}

	/**
	 * 是否可以停止服务
	 */
	protected abstract boolean canShutdown();
}
