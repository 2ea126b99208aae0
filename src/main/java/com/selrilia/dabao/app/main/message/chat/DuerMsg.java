/*
 * Holds a parsed robot reply as a tree of plain objects: the top level carries request and status
 * fields, and result nests the bot id, language-understanding info, a resource with weather-style
 * data, speech text, hints and views whose entries hold cards. ChatConverter gets one from
 * JsonUtil.parseDuerMsg on the reply's initialData string and attaches it to a RobotReplyChat.
 * Every class in the tree implements Serializable, so the whole reply can go through Java
 * serialization as one object. The classes hold no logic beyond accessors and one toString.
 */
package com.selrilia.dabao.app.main.message.chat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Field names keep the snake_case spelling of the reply keys (the same form as the bot_id and
 * views keys ChatConverter reads), and the accessors repeat it, as in getSe_query and getUser_id.
 */
public class DuerMsg implements Serializable{

    private String cuid;
    private String id;
    private String logid;
    private String msg;
    /**
     * Starts as an empty ResultBean rather than null, so getResult() returns an object when no
     * result was set; only setResult(null) makes it null.
     */
    private ResultBean result = new ResultBean();
    private String se_query;
    /**
     * status and time are plain ints, so they read 0 when never set.
     */
    private int status;
    private int time;
    private String user_id;

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogid() {
        return logid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public String getSe_query() {
        return se_query;
    }

    public void setSe_query(String se_query) {
        this.se_query = se_query;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * The part of the reply that ChatConverter also reads directly from JSON, using bot_id to
     * choose between single-card and list handling.
     */
    public static class ResultBean  implements Serializable{

        private String bot_id;
        /**
         * These four start null, unlike result above and the two lists below, so callers must
         * check them before use.
         */
        private BotMeta bot_meta;
        private NluBean nlu;
        private ResourceBean resource;
        private SpeechBean speech;
        /**
         * hint and views start as empty lists, so they can be iterated without a null check until
         * a setter replaces them.
         */
        private List<String> hint = new ArrayList<>();
        private List<ViewsBean> views = new ArrayList<>();

        public String getBot_id() {
            return bot_id;
        }

        public void setBot_id(String bot_id) {
            this.bot_id = bot_id;
        }

        public BotMeta getBot_meta() {
            return bot_meta;
        }

        public void setBot_meta(BotMeta bot_meta) {
            this.bot_meta = bot_meta;
        }

        public NluBean getNlu() {
            return nlu;
        }

        public void setNlu(NluBean nlu) {
            this.nlu = nlu;
        }

        public ResourceBean getResource() {
            return resource;
        }

        public void setResource(ResourceBean resource) {
            this.resource = resource;
        }

        public SpeechBean getSpeech() {
            return speech;
        }

        public void setSpeech(SpeechBean speech) {
            this.speech = speech;
        }

        public List<String> getHint() {
            return hint;
        }

        public void setHint(List<String> hint) {
            this.hint = hint;
        }

        public List<ViewsBean> getViews() {
            return views;
        }

        public void setViews(List<ViewsBean> views) {
            this.views = views;
        }

        /**
         * Declares no fields, so an instance carries no data from bot_meta; it gives that field a
         * Serializable type.
         */
        public static class BotMeta  implements Serializable{
        }

        /**
         * Understanding result of the request: domain and intent as plain strings.
         */
        public static class NluBean  implements Serializable{

            private String domain;
            private String intent;

            public String getDomain() {
                return domain;
            }

            public void setDomain(String domain) {
                this.domain = domain;
            }

            public String getIntent() {
                return intent;
            }

            public void setIntent(String intent) {
                this.intent = intent;
            }
        }

        /**
         * Structured payload of the reply: a type string and a DataBean with the values.
         */
        public static class ResourceBean  implements Serializable{

            private DataBean data;
            private String type;

            public DataBean getData() {
                return data;
            }

            public void setData(DataBean data) {
                this.data = data;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            /**
             * Weather-shaped values, all kept as Strings, including temperatures and pm25, so
             * numeric use needs parsing by the caller.
             */
            public static class DataBean  implements Serializable{

                private String city;
                private String current_temp;
                private String pm25;
                private String temp;
                private String time;
                private String weather;
                private String weather_all;
                /**
                 * Elements have no declared type, so callers must inspect or cast them; the field
                 * also starts null, unlike the lists in ResultBean.
                 */
                private List<Object> weather_info;
                private String wind;

                public String getCity() {
                    return city;
                }

                public void setCity(String city) {
                    this.city = city;
                }

                public String getCurrent_temp() {
                    return current_temp;
                }

                public void setCurrent_temp(String current_temp) {
                    this.current_temp = current_temp;
                }

                public String getPm25() {
                    return pm25;
                }

                public void setPm25(String pm25) {
                    this.pm25 = pm25;
                }

                public String getTemp() {
                    return temp;
                }

                public void setTemp(String temp) {
                    this.temp = temp;
                }

                public String getTime() {
                    return time;
                }

                public void setTime(String time) {
                    this.time = time;
                }

                public String getWeather() {
                    return weather;
                }

                public void setWeather(String weather) {
                    this.weather = weather;
                }

                public String getWeather_all() {
                    return weather_all;
                }

                public void setWeather_all(String weather_all) {
                    this.weather_all = weather_all;
                }

                public List<Object> getWeather_info() {
                    return weather_info;
                }

                public void setWeather_info(List<Object> weather_info) {
                    this.weather_info = weather_info;
                }

                public String getWind() {
                    return wind;
                }

                public void setWind(String wind) {
                    this.wind = wind;
                }
            }
        }

        /**
         * Spoken reply: the text content and its type string.
         */
        public static class SpeechBean  implements Serializable{

            private String content;
            private String type;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        /**
         * One entry of the views list; ChatConverter walks the same structure in raw JSON, reading
         * each view's list array of cards.
         */
        public static class ViewsBean  implements Serializable{

            private String content;
            private String type;
            private String url;
            /**
             * Starts null, unlike ResultBean's lists, so check it before iterating.
             */
            private List<ListBean> list;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public List<ListBean> getList() {
                return list;
            }

            public void setList(List<ListBean> list) {
                this.list = list;
            }

            /**
             * One card in a view: image, summary, title and url are the keys ChatConverter copies
             * into RobotReplyChat or RobotReplyItems, while src and thumb are carried only here.
             */
            public static class ListBean  implements Serializable{
                /**
                 * Defaults to 1 unless a setter changes it.
                 */
                private int type = 1;
                private String image;
                private String summary;
                private String title;
                private String src;
                private String url;
                private String thumb;

                public String getImage() {
                    return image;
                }

                public void setImage(String image) {
                    this.image = image;
                }

                public String getSummary() {
                    return summary;
                }

                public void setSummary(String summary) {
                    this.summary = summary;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getSrc() {
                    return src;
                }

                public void setSrc(String src) {
                    this.src = src;
                }

                public String getThumb() {
                    return thumb;
                }

                public void setThumb(String thumb) {
                    this.thumb = thumb;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                /**
                 * Used for logging; it prints the six string fields and leaves out type.
                 */
                @Override
                public String toString() {
                    return "ListBean{" +
                            "summary='" + summary + '\'' +
                            ", image='" + image + '\'' +
                            ", url='" + url + '\'' +
                            ", title='" + title + '\'' +
                            ", src='" + src + '\'' +
                            ", thumb='" + thumb + '\'' +
                            '}';
                }
            }
        }


    }
}
