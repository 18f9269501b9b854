/*
 * Shows one category's series in a pull-to-refresh list and lets the user download a whole series
 * for offline use. WordThroughTask fetches the list for mDiscriminateid. onDestroyView keeps the
 * list in VocabularyApplication.mAppClassifies, so a recreated view reuses it without a request.
 * Tapping a row opens ThrouthChartPointActivity, with a level check when the host's item id is 2.
 * Tapping a row's download area runs GetThrouthLevelAndDown, which saves levels, questions and
 * audio through the DAOs. mlocalClassify marks the one running download, the adapter's handler
 * redraws its progress, and mLocalClassifyMaps lists finished series.
 */
package com.telrilio.vocabulary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterel.lib.communication.data.DownloadParameter;
import com.cyterel.lib.communication.http.DownloadAccessor;
import com.cyterel.lib.communication.http.JSONAccessor;
import com.cyterel.lib.listview.PullToRefreshBase;
import com.cyterel.lib.listview.PullToRefreshListView;
import com.telrilio.vocabulary.R;
import com.telrilio.vocabulary.VocabularyApplication;
import com.telrilio.vocabulary.common.Settings;
import com.telrilio.vocabulary.data.Classify;
import com.telrilio.vocabulary.data.ExamQuestion;
import com.telrilio.vocabulary.data.LocalClassify;
import com.telrilio.vocabulary.data.LocalExamQuestion;
import com.telrilio.vocabulary.data.LocalLevel;
import com.telrilio.vocabulary.data.ThroughtInfo;
import com.telrilio.vocabulary.db.dao.LocalClassifyDao;
import com.telrilio.vocabulary.db.dao.LocalExamQuestionDao;
import com.telrilio.vocabulary.db.dao.LocalLevelDao;
import com.telrilio.vocabulary.net.data.DiscriminateClassifyParam;
import com.telrilio.vocabulary.net.data.GetClassifyResult;
import com.telrilio.vocabulary.net.data.GetExamQuestionParam;
import com.telrilio.vocabulary.net.data.GetExamQuestionResult;
import com.telrilio.vocabulary.net.data.ThrouthLevelParam;
import com.telrilio.vocabulary.net.data.ThrouthLevelResult;
import com.telrilio.vocabulary.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 为了滑动切换系列分类
 */
public class ViewPagerFragment extends BaseFragment{

	/**
	 * Set in onAttach; used as the Context for inflating rows, building intents and accessors, and
	 * showing toasts.
	 */
	private WordThroughActivity mMainActivity;
	private PullToRefreshListView mListView;
	private WordListAdapter mWordListAdapter;

	/**
	 * Read from the "discriminateid" argument in onInitView; it is both the key into the app-wide
	 * cache and the request parameter of WordThroughTask.
	 */
	private int mDiscriminateid;
	/**
	 * Stays null until a cached list is found or a fetch succeeds; the adapter reports zero rows
	 * while it is null.
	 */
	private List<Classify> mClassifies;
	private WordThroughTask mWordThroughTask;
	private LocalLevelDao mLocalLevelDao;
	private LocalClassifyDao mClassifyDao;
	private LocalExamQuestionDao mLocalExamQuestionDao;
	/**
	 * The series being downloaded, or null when no download runs. A row click sets it on the UI
	 * thread. The background loop clears it after the last level, and onPostExecute clears it
	 * otherwise. getView reads it once per row.
	 */
	private LocalClassify mlocalClassify = null;
	/**
	 * Keyed by series dataid. It is filled from the database in onInitView and again when a
	 * download completes; getView hides the download icon for every key present.
	 */
	private Map<Integer, LocalClassify> mLocalClassifyMaps = new ConcurrentHashMap<Integer, LocalClassify>();// 下载线程也会写入
	private FragmentManager mFragmentManager;
	private int mItemid;

	@Override
	public void onAttach(Activity activity) {
		// 这个地方会创建所在的Activity了，需要强转换一下 ，因为需要用到
		this.mMainActivity = (WordThroughActivity) getActivity();
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		// Stores the current list, even when null, so the next onInitView for the same category
		// takes it instead of refreshing.
		if (VocabularyApplication.mAppClassifies.containsKey(mDiscriminateid)) {
			VocabularyApplication.mAppClassifies.remove(mDiscriminateid);
		}
		VocabularyApplication.mAppClassifies.put(mDiscriminateid, mClassifies);
		super.onDestroyView();
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.viewpager_listview, null);
		Bundle bundle = getArguments();
		try {
			mLocalLevelDao = new LocalLevelDao(VocabularyApplication.mDataBaseHelper);
			mClassifyDao = new LocalClassifyDao(VocabularyApplication.mDataBaseHelper);
			// The map is loaded before findViews, so the first getView already hides download
			// icons for series saved in earlier runs.
			List<LocalClassify> mLocalClassifies = mClassifyDao.queryForAll();
			for (LocalClassify localClassify : mLocalClassifies) {
				mLocalClassifyMaps.put(localClassify.getDataid(), localClassify);
			}
			mLocalExamQuestionDao = new LocalExamQuestionDao(VocabularyApplication.mDataBaseHelper);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Bundle.getInt gives 0 when the argument is absent, so a missing argument requests and
		// caches category 0.
		mDiscriminateid = bundle.getInt("discriminateid");

		// A list cached by an earlier view of this category; null makes findViews start a refresh.
		mClassifies = VocabularyApplication.mAppClassifies.get(mDiscriminateid);
		findViews(view);
		return view;
	}

	private void findViews(View view) {
		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_vp_content);
		mWordListAdapter = new WordListAdapter();
		mListView.getRefreshableView().setAdapter(mWordListAdapter);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label shows the time of this pull, not the time the response
				// arrives.
				String label = DateUtils.formatDateTime(mMainActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				if (mWordThroughTask != null) {
					mWordThroughTask.stop();
				}
				doWork();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mClassifies == null || mClassifies.size() == 0) {
					return;
				}
				// Position 0 of the inner list is the pull-to-refresh header, so click position 1
				// maps to mClassifies index 0.
				Classify caClassify = mClassifies.get(position - 1);// 多了一条是下拉刷新
				// When the host's item id is 2, each of six named series needs a minimum user
				// level from 1 to 6 in list order. For example, a level of "3" opens the first
				// three and shows a toast for the fourth. An empty level string always shows the
				// toast.
				if (((WordThroughActivity) getActivity()).getItemId() == 2) {
					String levelStr = VocabularyApplication.mUserInfo.getLevel();
					if (TextUtils.isEmpty(levelStr)) {
						Toast.makeText(getActivity(), "您的等级不够！", 1000).show();
					} else {
						int level = Integer.parseInt(VocabularyApplication.mUserInfo.getLevel());
						if (caClassify != null) {
							if (caClassify.getClassify().equals("iShow晨读")) {
								if (level < 1) {
									Toast.makeText(getActivity(), "您的等级不够！", 1000).show();
									return;
								}
							} else if (caClassify.getClassify().equals("iShow体验")) {
								if (level < 2) {
									Toast.makeText(getActivity(), "您的等级不够！", 1000).show();
									return;
								}
							} else if (caClassify.getClassify().equals("iShow集训营")) {
								if (level < 3) {
									Toast.makeText(getActivity(), "您的等级不够！", 1000).show();
									return;
								}
							} else if (caClassify.getClassify().equals("iShow初级")) {
								if (level < 4) {
									Toast.makeText(getActivity(), "您的等级不够！", 1000).show();
									return;
								}
							} else if (caClassify.getClassify().equals("iShow中级")) {
								if (level < 5) {
									Toast.makeText(getActivity(), "您的等级不够！", 1000).show();
									return;
								}
							} else if (caClassify.getClassify().equals("iShow高级")) {
								if (level < 6) {
									Toast.makeText(getActivity(), "您的等级不够！", 1000).show();
									return;
								}
							} else {
								return;
							}

							Intent intent = new Intent(mMainActivity, ThrouthChartPointActivity.class);
							intent.putExtra("classifyid", caClassify.getDataid());
							intent.putExtra("classify", caClassify.getClassify());
							startActivity(intent);
						}
					}
				} else {
					// Any other item id opens the tapped series with no level check.
					Intent intent = new Intent(mMainActivity, ThrouthChartPointActivity.class);
					intent.putExtra("classifyid", caClassify.getDataid());
					intent.putExtra("classify", caClassify.getClassify());
					startActivity(intent);
				}
			}
		});

		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// A non-empty cached list skips the request. Otherwise the list is put into its refreshing
		// state.
		if (mClassifies != null && mClassifies.size() > 0) {
			// 已有缓存数据，无需刷新
		} else {
			mListView.setRefreshing();
		}
	}

	private void doWork() {
		// A new task is created every time, because an AsyncTask instance can be executed only
		// once.
		mWordThroughTask = new WordThroughTask();
		mWordThroughTask.execute();
	}

	class WordListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mClassifies == null ? 0 : mClassifies.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold;
			if (convertView == null) {
				convertView = View.inflate(mMainActivity, R.layout.item_vp_listview, null);
				viewHold = new ViewHold();
				viewHold.mItemTv = (TextView) convertView.findViewById(R.id.tv_item);
				viewHold.mWordNum = (TextView) convertView.findViewById(R.id.tv_word_num);
				viewHold.mProgress = (ProgressBar) convertView.findViewById(R.id.downloadprogress);
				viewHold.mLayout = (RelativeLayout) convertView.findViewById(R.id.donwload_all);
				viewHold.mImageDown = (ImageView) convertView.findViewById(R.id.imageview_down);

				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}

			// Unlike the click handler, getView receives adapter positions, which exclude the
			// header, so no offset is applied here.
			final Classify caClassify = mClassifies.get(position);

			if (caClassify != null) {
				viewHold.mItemTv.setText(caClassify.getClassify());
				viewHold.mWordNum.setText(caClassify.getWordcount() + "词汇");

				LocalClassify downloading = mlocalClassify;// 下载线程随时可能把字段置空，只读一次
				if (downloading != null && caClassify.getDataid() == downloading.getDataid()) {
					// Progress is levels done over total levels as a truncated percentage. For
					// example, 3 of 8 levels gives 37.
					int prog = setProgressStatus(downloading.getDownloadthrouthcount(), downloading.getThrouthcount());
					viewHold.mProgress.setVisibility(View.VISIBLE);
					viewHold.mProgress.setProgress(prog);
				} else {
					viewHold.mProgress.setVisibility(View.GONE);
				}
				boolean isExist = mLocalClassifyMaps.containsKey(caClassify.getDataid());
				if (isExist) {// 已经下载完成了
					viewHold.mImageDown.setVisibility(View.GONE);
				} else {
					viewHold.mImageDown.setVisibility(View.VISIBLE);
				}
			}

			// The listener is replaced on every bind so that it closes over this row's series. A
			// second click while any download runs only shows a toast. Otherwise a new
			// LocalClassify starts at count 0, and the immediate redraw shows its progress bar at
			// 0 before the task begins.
			viewHold.mLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mlocalClassify != null) {
						CommonUtils.showToast(mMainActivity, "已有下载任务了");
					} else {
						mlocalClassify = new LocalClassify(caClassify);
						mlocalClassify.setDownloadthrouthcount(0);
						mlocalClassify.setDownloadstatu(1);
						handler.sendEmptyMessage(1);

						GetThrouthLevelAndDown mGetThrouthLevelAndDown = new GetThrouthLevelAndDown();
						mGetThrouthLevelAndDown.execute(mlocalClassify);
					}
				}
			});

			return convertView;
		}

		/**
		 * The adapter is built in findViews on the UI thread, so this Handler runs there. The
		 * background task's empty messages therefore redraw the list safely; the message content
		 * is ignored.
		 */
		Handler handler = new Handler() {
			public void dispatchMessage(Message msg) {
				notifyDataSetChanged();
				super.dispatchMessage(msg);
			};
		};

		class ViewHold {
			private TextView mItemTv;
			private TextView mWordNum;
			private ProgressBar mProgress;
			private RelativeLayout mLayout;
			private ImageView mImageDown;
		}

		/**
		 * Takes one series through all its levels in order. For each level it fetches the question
		 * group, downloads and stores each question's audio, then saves the level and bumps the
		 * progress count. The series is saved as finished only after its last level.
		 */
		private class GetThrouthLevelAndDown extends AsyncTask<LocalClassify, Void, ThrouthLevelResult> {

			JSONAccessor accessor = new JSONAccessor(mMainActivity, 1);
			DownloadAccessor mDownloadAccessor;
			DownloadParameter downloadparam;
			LocalClassify classify;// 本任务下载的系列

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Remembers which download this task owns, so onPostExecute clears mlocalClassify
				// only if no newer download has replaced it.
				classify = mlocalClassify;
			}

			/**
			 * 取系列下级别
			 */
			@Override
			protected ThrouthLevelResult doInBackground(LocalClassify... mLocalClassify) {
				ThrouthLevelParam throuthLevelParam = new ThrouthLevelParam();
				throuthLevelParam.setAction("ThrouthLevel");
				int classifyId = mLocalClassify[0].getDataid();
				throuthLevelParam.setClassifyid(classifyId);// 所属分类id
				throuthLevelParam.setUserid(VocabularyApplication.mUserInfo.getUserid());// 用户id

				ThrouthLevelResult throuthLevelResult = accessor.execute("http://vocab-api.example/Api/Throuth/ThrouthLevel", throuthLevelParam, ThrouthLevelResult.class);
				// 成功
				if (throuthLevelResult != null && throuthLevelResult.getCode() == 1) {
					// A code of 1 marks success. throuthinfolist must hold at least totalNum
					// entries in level order, since entry levelNum-1 describes level levelNum.
					int totalNum = throuthLevelResult.getTotalnum();// 写入级别相关
					mlocalClassify.setThrouthcount(totalNum);// 总级别数
					mlocalClassify.setPassnum(throuthLevelResult.getPassnum());// 已完成级别数
					List<ThroughtInfo> throuthinfolist = throuthLevelResult.getThrouthinfolist();// 级别详情

					for (int levelNum = 1; levelNum <= totalNum; levelNum++) {// 循环请求级别详情
						// Levels already written stay in the database when a later level fails.
						// The series is then neither added to the map nor saved, so its download
						// icon stays visible.
						if (!getExamAndDown(levelNum, classifyId)) {// 题组取不到，系列不算下载完成
							return null;
						}
						LocalLevel localLevel = new LocalLevel();
						localLevel.setClassify(throuthLevelResult.getClassify());
						localLevel.setClassifyid(mlocalClassify.getDataid());
						localLevel.setDataid(throuthinfolist.get(levelNum - 1).getDataid());
						localLevel.setLevel(throuthinfolist.get(levelNum - 1).getLevel());
						localLevel.setLevelname(throuthinfolist.get(levelNum - 1).getLevelname());// 级别名称
						try {
							// 写入级别
							mLocalLevelDao.addLocalLevel(localLevel);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						// With totalNum 3, the count becomes 1, 2 and 3 in turn, and each message
						// redraws the bar at 33, 66 and 100 percent.
						mlocalClassify.setDownloadthrouthcount(levelNum);
						// The last level records the series as finished in memory and in the
						// database. It then frees mlocalClassify, so the following redraw hides
						// both the bar and the icon and another download can start.
						if (levelNum >= totalNum) {// 结束
							mLocalClassifyMaps.put(mlocalClassify.getDataid(), mlocalClassify);
							try {// 保存已完成的系列
								mClassifyDao.addLocalClassify(mlocalClassify);
							} catch (SQLException e) {
								e.printStackTrace();
							}
							mlocalClassify = null;
						}
						handler.sendEmptyMessage(1);
					}

					return throuthLevelResult;

				}
				// A non-success result reaches onPostExecute, which shows its message; a null
				// result shows the network error text.
				return throuthLevelResult;

			}

			@Override
			protected void onPostExecute(ThrouthLevelResult result) {
				super.onPostExecute(result);
				// Clearing the marker on failure also lets the user retry the same series.
				if (mlocalClassify == classify) {// 已开始的下一个下载不受影响
					mlocalClassify = null;
				}
				if (result != null) {
					if (result.getCode() == 1) {

					} else {
						CommonUtils.showToast(mMainActivity, result.getMessage());
					}
				} else {
					CommonUtils.showToast(mMainActivity, getString(R.string.net_error));
				}
			}

			@SuppressWarnings("unused")
			private void stop() {

				// Stops the accessor's request as well as cancelling the task.
				accessor.stop();

				cancel(true);
			}

			/**
			 * 取各个级别下题组，取不到时返回 false
			 */

			private boolean getExamAndDown(int levelNum, int classifyId) {
				GetExamQuestionParam getExamQuestionParam = new GetExamQuestionParam();
				getExamQuestionParam.setAction("ThrouthDetailInfo");
				getExamQuestionParam.setPassnum(levelNum);
				getExamQuestionParam.setClassifyid(classifyId);

				GetExamQuestionResult getExamQuestionResult = accessor.execute("http://vocab-api.example/Api/Throuth/ThrouthDetailInfo", getExamQuestionParam, GetExamQuestionResult.class);
				if (getExamQuestionResult != null && getExamQuestionResult.getCode() == 1) {
					List<ExamQuestion> list = getExamQuestionResult.getInfoList();
					String levelName = getExamQuestionResult.getLevelname();
					if (list != null) {
						for (ExamQuestion examQuestion : list) {
							downloadMp3(levelName, levelNum, examQuestion);
						}
					}
				} else {
					return false;
				}
				return true;
			}

			private void downloadMp3(String levelName, int levelNum, ExamQuestion examQuestion) {

				// The download accessor and parameter are created on first use and reused for
				// every question of this task; the save paths are overwritten for each question.
				if (mDownloadAccessor == null) {
					mDownloadAccessor = new DownloadAccessor(mMainActivity);
				}
				if (downloadparam == null) {
					downloadparam = new DownloadParameter();
				}

				String word = examQuestion.getWord();// 单词题干
				String url = examQuestion.getPronunciation();// 下载发音的url
				// A question with no pronunciation URL is skipped and never stored locally.
				if (url == null || "".equals(url.trim())) {

				} else {
					// "mp3" is tested before "wav", so a URL containing both is saved as .mp3.
					if (url.contains("mp3")) {
						String savePath = Settings.DOWNLOAD_MP3_PATH + File.separator + word + ".mp3";
						// The file name comes from the server's word text. A path whose canonical
						// form leaves the download folder, such as a word containing "../", is
						// skipped without downloading.
						if (!isInsideFolder(new File(Settings.DOWNLOAD_MP3_PATH), new File(savePath))) {
							return;
						}
						downloadparam.setSaveFilePath(savePath);
						downloadparam.setTempFilePath(savePath);
					} else if (url.contains("wav")) {
						String savePath = Settings.DOWNLOAD_MP3_PATH + File.separator + word + ".wav";
						if (!isInsideFolder(new File(Settings.DOWNLOAD_MP3_PATH), new File(savePath))) {
							return;
						}
						downloadparam.setSaveFilePath(savePath);
						downloadparam.setTempFilePath(savePath);
					}
					boolean mDownResult = false;
					try {
						mDownResult = mDownloadAccessor.execute(url, downloadparam);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mDownResult) {// 下载完成
						// A question is stored only if the download reports success and a matching
						// .mp3 or .wav file exists afterwards.
						String mp3path = ensureFile(word, new File(Settings.DOWNLOAD_MP3_PATH));// 再检查一次确认是否已经有下载到了
						if (mp3path != null) {// 数据库写入题
							LocalExamQuestion mLocalExamQuestion = new LocalExamQuestion(examQuestion);
							mLocalExamQuestion.setLevelnum(levelNum);
							mLocalExamQuestion.setLevelname(levelName);
							// The question is tied to the series in mlocalClassify, which is still
							// set here because it is cleared only after the last level's
							// questions.
							mLocalExamQuestion.setClassifyid(mlocalClassify.getDataid());
							try {
								mLocalExamQuestionDao.addLocalExamQuestion(mLocalExamQuestion);
							} catch (SQLException e) {
								e.printStackTrace();

							}
						}
					}
				}
			}

			private boolean isInsideFolder(File folder, File file) {
				try {
					String folderPath = folder.getCanonicalPath();
					// The trailing separator stops a sibling folder that shares the prefix from
					// matching. For example, with folder /a/mp3, the path /a/mp3x/w.mp3 is
					// rejected.
					if (!folderPath.endsWith(File.separator)) {
						folderPath = folderPath + File.separator;
					}
					return file.getCanonicalPath().startsWith(folderPath);
				} catch (IOException e) {
					// A path that cannot be resolved is treated as outside the folder.
					return false;
				}
			}

		}

		/**
		 * Compares each regular file's name up to its first dot with keyword and returns the first
		 * match among this folder's direct files, or null.
		 */
		private String searchFile(String keyword, File filepath) {
			File[] files = filepath.listFiles(); // 获得该目录下的文件或文件夹数组
			if (files.length > 0) {
				for (File file : files) {
					if (file.isDirectory()) { // 如果该文件为目录文件
						if (file.canRead()) {
							searchFile(keyword, file); // 递归调用
						}
					} else {
						try {
							if (file.getName().split("[.]")[0].equals(keyword)) {
								return file.getPath();
							}
						} catch (Exception e) {
							continue;
						}
					}
				}
			}
			return null;
		}

		/**
		 * Looks for keyword.mp3 first, then keyword.wav, in the given folder; returns the existing
		 * file's path or null.
		 */
		private String ensureFile(String keyword, File filepath) {
			File file = new File(filepath + "/" + keyword + ".mp3");
			if (!file.exists()) {// wav 发音保存为 .wav 文件
				file = new File(filepath + "/" + keyword + ".wav");
			}
			if (file.exists()) {// 本地有对应题干的音频了
				return file.getPath();
			} else {
				return null;
			}
		}

	}

	/**
	 * Integer percentage, truncated. For example, 1 of 3 gives 33. A total of 0 with a count of 0
	 * gives NaN, which casts to 0.
	 */
	private int setProgressStatus(int count, int total) {
		int result = 0;
		try {
			Float floatresult = Float.parseFloat(count + "") / Float.parseFloat(total + "");
			result = (int) (floatresult * 100);

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Its execute parameters are ignored; the request is always built from mDiscriminateid.
	 */
	private class WordThroughTask extends AsyncTask<DiscriminateClassifyParam, Void, GetClassifyResult> {

		JSONAccessor accessor = new JSONAccessor(mMainActivity, 1);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * 取首页系列分类
		 */
		@Override
		protected GetClassifyResult doInBackground(DiscriminateClassifyParam... param) {
			DiscriminateClassifyParam getDiscriminateParam = new DiscriminateClassifyParam();
			getDiscriminateParam.setAction("DiscriminateClassify");
			getDiscriminateParam.setDiscriminateid(mDiscriminateid);

			GetClassifyResult result = accessor.execute("http://vocab-api.example/Api/Common/DiscriminateClassify", getDiscriminateParam, GetClassifyResult.class);

			return result;
		}

		@Override
		protected void onPostExecute(GetClassifyResult result) {
			super.onPostExecute(result);
			// The refresh animation ends whatever the outcome.
			mListView.onRefreshComplete();

			if (result != null) {
				if (result.getCode() == 1) {

					List<Classify> classifyList = result.getClassifyList();
					// A successful response without a list keeps the current rows.
					if (classifyList != null) {
						mClassifies = result.getClassifyList();
						mWordListAdapter.notifyDataSetChanged();
					}
				} else {
					CommonUtils.showToast(mMainActivity, result.getMessage());
				}
			} else {
				CommonUtils.showToast(mMainActivity, getString(R.string.net_error));
			}
		}

		/**
		 * Aborts the accessor's request, then cancels the task held in mWordThroughTask, which is
		 * this task when called from the refresh listener.
		 */
		private void stop() {
			accessor.stop();

			if (mWordThroughTask != null) {
				mWordThroughTask.cancel(true);
			}
		}
	}
}
